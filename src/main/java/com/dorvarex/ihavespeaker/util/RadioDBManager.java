/*
 * Keeps one shared SQLiteDatabase handle on a radio database file and offers inserts and a
 * province-grouped query over the radio_info table. onInit must be called once with a Context
 * before getInstance returns anything but null. The constructor opens the file, or copies it
 * first. If the copy fails, database stays null, and insertRadio and queryAllRadio then return -1
 * or an empty map. insertRadioList and closeDatabase expect the database to be open.
 */
package com.dorvarex.ihavespeaker.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.RadioInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared access to radios.db under ihave_file/radio on external storage, copied there from the
 * app's res/raw/radios.db when it is not there yet.
 */
public class RadioDBManager {
	/**
	 * Set once by onInit and null until then.
	 */
	private static RadioDBManager instance;
    private SQLiteDatabase database;
    private static final String TABLE_RADIO = "radio_info";
    private Context context;
    /**
     * This is the copy buffer size in bytes. A read may fill less than this, and the loop writes
     * only count bytes.
     */
    private final int BUFFER_SIZE = 400000 ;
    
    public RadioDBManager(Context context){
    	this.context=context;
    	openDatabase();
    }
	
	/**
	 * Synchronized so two threads cannot both create an instance. Calls after the first are
	 * ignored, whatever Context they pass.
	 */
	public synchronized static void onInit(Context context) {
        if (instance == null) {
        	instance = new RadioDBManager(context);
        }
    }
	
	public synchronized static RadioDBManager getInstance() {
        return instance;
    }
	
	private void openDatabase() {
		String mProjectFilePath = getSDCardPath() + "/ihave_file/radio/" + "radios.db";
        database = openDatabase(mProjectFilePath);
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		File file = new File(dbfile);
		if (!file.exists()) {
			// the first time, the radios.db that ships with the app (res/raw) is copied here
			InputStream is = null;
			FileOutputStream fos = null;
			boolean copied = false;
			try {
				// The result of mkdirs is not checked. If the folders cannot be made, the failure
				// shows up as an IOException from FileOutputStream.
				file.getParentFile().mkdirs();
				is = context.getResources().openRawResource(R.raw.radios);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				copied = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
					// A failed close of the output can leave the file incomplete, so it counts as
					// a failed copy.
					copied = false;
				}
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The partial file is deleted so the next start tries the copy again instead of
			// opening a broken file. Returning null leaves database unset.
			if (!copied) {
				file.delete();
				return null;
			}
		}
		return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
	}
	
	public void closeDatabase(){
		database.close();
	}
	
    /**
     * 内部使用
     */
	public ContentValues createAddressContentValues(RadioInfo value) {
		// Maps _id and radiochannelid to the id and code columns. It returns null for null input.
		if(value == null){
			return null;
		}
		ContentValues cv = new ContentValues();
		cv.put("id", value._id);
		cv.put("code", value.radiochannelid);
		return cv;
	}
	
	public long insertRadio(RadioInfo value) {
		if(value == null || database == null){
			return -1;
		}
		ContentValues cv = new ContentValues();
		// Only radio_url is set, so every other column takes its default. insert returns the new
		// row id, or -1 on failure.
		cv.put("radio_url", value.radiourl);
		try {
			return database.insert(TABLE_RADIO, null, cv);
		} catch(SQLiteConstraintException cex) {
			return -1;
		}
	}
	
	public long insertRadioList(ContentValues[] cvList){
        
		// Starts at the array length and counts down for each insert that returns a negative
		// value. For example, 5 values with 1 failure give 4.
		long insertSuccessCount = cvList.length;
        database.beginTransaction();

        try {
            for (ContentValues cv : cvList){
                long result = database.insert(TABLE_RADIO, null, cv);
                if(result<0){
                	insertSuccessCount--;
                }
            }
            // If an exception is caught, this line is skipped, so endTransaction in finally rolls
            // back every insert made by this call.
            database.setTransactionSuccessful();
        } catch (SQLiteConstraintException cex) {
        	return insertSuccessCount;
        }catch (Exception e){
        	return insertSuccessCount;
        } finally {
            database.endTransaction();
        }
        
		return insertSuccessCount;
	}
	
    /**
     * Queries all radios, grouped by province.
     * @return map of province to its radios
     */
	public Map<String,List<RadioInfo>> queryAllRadio() {
        Map<String,List<RadioInfo>> radiosByProvince = new HashMap<String,List<RadioInfo>>();
        if (database == null) {
            return radiosByProvince;
        }
        String sql = "select * from " + TABLE_RADIO;
        System.out.println("-------------sql="+sql);
        Cursor cursor = database.rawQuery(sql, null);
        try {
            final int CNT = cursor.getCount();
            // An empty table returns the empty map. The cursor is still closed by finally.
            if (CNT <= 0) {
                return radiosByProvince;
            }
            cursor.moveToFirst();
            for (int i = 0; i < CNT; ++i) {
            	RadioInfo info = new RadioInfo();
            	info._id = cursor.getInt(cursor.getColumnIndex("id"));
            	info.radioname = cursor.getString(cursor.getColumnIndex("name"));
            	info.radiourl  = cursor.getString(cursor.getColumnIndex("radio_url"));
            	// Every row read here gets sourcetype 1.
            	info.sourcetype = 1;
            	String radiotype = cursor.getString(cursor.getColumnIndex("province"));
            	if(radiotype == null || radiotype.toString().equals("")){
            		// Rows with a null or empty province are grouped under this fallback key.
            		radiotype="网络";
            	}
            	// The first row of a province creates its list, and later rows append to it in
            	// cursor order. For example, two rows with the same province give one key with two
            	// entries.
            	List<RadioInfo> subRadioList=radiosByProvince.get(radiotype);
            	if(subRadioList!=null){
            		subRadioList.add(info);
            	}else{
            		subRadioList=new ArrayList<RadioInfo>();
            		subRadioList.add(info);
            		radiosByProvince.put(radiotype, subRadioList);
            	}
            	
            	cursor.moveToNext();
            }
            return radiosByProvince;
        } finally {
            cursor.close();
        }
    }
	
	/**
	 * 获取SD卡根目录的 路径
	 */
	private static String getSDCardPath(){
		File sdcardDir = null ;
		//判断SD卡是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ;
		// Only the MEDIA_MOUNTED state counts. Any other state, including a read-only mount, gives
		// an empty prefix.
		if( sdcardExist ) {
			sdcardDir = Environment.getExternalStorageDirectory( ) ;
		}
		return sdcardDir == null ? "" : sdcardDir.toString( ) ;
	}
}
