/*
 * Holds a result code and message in two public fields.
 */
package com.dorvarex.ihavespeaker.model;

/**
 * 任务结果返回数据模型
 */
public class TaskResultInfo
{
	public int resultCode;
	public String resultMsg;
}
