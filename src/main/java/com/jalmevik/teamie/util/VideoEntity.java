/*
 * Plain mutable record of public fields for one video entry, with no behavior.
 */
package com.jalmevik.teamie.util;

public class VideoEntity {
	public String filePath;
	public int ID;
	public String title;
	public int duration;
	public int size;
}
