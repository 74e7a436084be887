/*
 * Mutable record for one music folder: id, display name, cover image path, song total and a sort
 * index, with no logic beyond getters and setters.
 */
package com.dorvarex.ihavespeaker.adapter;

public class MyMusicFolderInfo {
	
	private int music_folder_id;
	private String music_folder_name;
	private String music_folder_img_path;
	private int music_folder_song_total;
    /**
     * Defaults to 0; the folder adapter's comparator orders by name and never reads it.
     */
    private int sortindex = 0; 
	
	public void setMusicFolderId(int id) {
		music_folder_id = id;
	}
	
	public int getMusicFolderId() {
		return music_folder_id;
	}

	public void setMusicFolderName(String name) {
		music_folder_name = name;
	}
	
	public String getMusicFolderName() {
		return music_folder_name;
	}

	public void setMusicFolderImgPath(String path) {
		music_folder_img_path = path;
	}
	
	public String getMusicFolderImgPath() {
		return music_folder_img_path;
	}

	public void setMusicFolderSongTotal(int total) {
		music_folder_song_total = total;
	}
	
	public int getMusicFolderSongTotal() {
		return music_folder_song_total;
	}

    public void setSortIndex(int sortindex)
    {
    	this.sortindex = sortindex;
    }
    
    public int getSortIndex()
    {
        return sortindex;
    }
}
