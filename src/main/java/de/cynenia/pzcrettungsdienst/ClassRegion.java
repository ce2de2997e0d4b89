/*
 * Holds one region's values, set once through the constructor and read back through getters, with
 * no setters; each section is a map of named values.
 */
package de.cynenia.pzcrettungsdienst;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassRegion {
	private int id;
	private String name;
	private String url;
	private boolean pzc;
	private boolean ivena;
	private long countSections;
	private ArrayList<HashMap<String, Object>> sections;
	
	public ClassRegion(int id,String name,String url,boolean pzc,boolean ivena,long countSections,ArrayList<HashMap<String, Object>> sections){
		this.id = id;
		this.name = name;
		this.url = url;
		this.pzc = pzc;
		this.ivena = ivena;
		this.countSections = countSections;
		this.sections = sections;
	}
	
	public boolean getIvena(){
		return ivena;
	}
	
	public long getCountSections(){
		return countSections;}
	
	public String getUrl(){
		return url;
	}
	
	public ArrayList<HashMap<String, Object>> getSections(){
		return sections;
	}
	
	/**
	 * Returns the section at index pos of the stored list, so pos must be from 0 to size minus one
	 * or ArrayList throws IndexOutOfBoundsException; countSections is not checked against the
	 * list.
	 */
	public HashMap<String, Object> getSectionByPos(int pos){
		return sections.get(pos);
	}
	
	public String getName(){
		return name;
	}
}
