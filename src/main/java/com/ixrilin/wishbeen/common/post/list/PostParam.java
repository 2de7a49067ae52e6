/*
 * Holds the query settings for a paged post list and turns them into the request parameter map
 * keyed by PostRequester.List UUIDs. A ParamSetting, built by hand or from a JSON node, is applied
 * through setParamSetting. That method first resets sort, duration and both type filters to their
 * defaults, then overrides only the fields the setting actually provides. setQueryString parses a
 * key=value&key=value string into the same fields. toMap leaves out filters still at their unset
 * values (-1 or empty), and clone makes a copy with its own tag array and its own nested setting.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.PostRequester;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PostParam extends BaseParam {

	/**
	 * Preset for a post list with final fields. A value of -1 in postType or postNotType means no
	 * filter, which is how setParamSetting and toMap treat it. tags is null when no tags were
	 * given.
	 */
	public static class ParamSetting implements Serializable{
		public final boolean displayPostWriteYn;
		public final String name;
		public final int postNotType;
		public final int postType;
		public final String duration;
		public final String sortBy;
		public final String[] tags;
		
		public ParamSetting(boolean displayPostWriteYn, String name, int postNotType, int postType, String duration, String sortBy, String[] tags){
			this.displayPostWriteYn = displayPostWriteYn;
			this.name = name;
			this.postNotType = postNotType;
			this.postType = postType;
			this.duration = duration;
			this.sortBy =sortBy;
			this.tags = tags;
		}
		
		@Override
		public ParamSetting clone(){
			String[] tagsClone = null;
			if(tags !=null){
				tagsClone = new String[tags.length];
				for(int i=0; i<tags.length; i++)
					tagsClone[i] = tags[i];
			}
			return new ParamSetting(this.displayPostWriteYn, this.name, this.postNotType, this.postType, this.duration, this.sortBy, tagsClone);
		}
		
		/**
		 * path() yields a missing node for absent keys, so absent text fields become empty
		 * strings, the type codes become -1 and the flag becomes false. Duration is read from the
		 * searchByDate key. postTag is a comma-separated string, e.g. "food,cafe" gives tags
		 * {"food","cafe"}; an empty or absent value leaves tags null.
		 */
		public ParamSetting(JsonNode node) {
			this.sortBy = node.path("sortBy").asText();
			this.duration = node.path("searchByDate").asText();
			this.postType = node.path("postType").asInt(-1);
			this.postNotType = node.path("postNotType").asInt(-1);
			this.displayPostWriteYn = node.path("displayPostWriteYn").asBoolean();
			this.name = node.path("name").asText();
			final String strTags = node.path("postTag").asText();
			if(!StringUtils.isEmpty(strTags)){
				String[] tmpTags = strTags.split(",");
				
				this.tags = new String[tmpTags.length];
				
				for(int i=0; i<tmpTags.length;i++)
					this.tags[i] = tmpTags[i];
			}else
				this.tags = null;
		}
		
	}
	
	/**
	 * Defaults used until a setting or query overrides them: the first 20 posts, sorted by
	 * "popular" over "all" durations. -1 and empty strings mean "no filter" and are left out by
	 * toMap.
	 */
	public int offset = 0;
	public int size = 20;
	public String sortBy = "popular";
	public String duration = "all";
	public int postType = -1;
	public int postNotType = -1;
	public String spotId = "";
	public String spotName = "";
	public String text = "";
	public String authorId = "";
	public String title = "";
	public String[] tags;
	public ParamSetting paramSetting;
	
	public String getAuthorId(){
		return authorId;
	}
	
	public String getDuration(){
		return duration;
	}
	
	public int getOffset(){
		return offset;
	}
	
	public ParamSetting getParamSetting(){
		return paramSetting;
	}
	
	public int getSize(){
		return size;
	}
	
	public String getSortBy(){
		return sortBy;
	}
	
	public String getSpotId(){
		return spotId;
	}
	
	public String getText(){
		return text;
	}
	
	public String getTitle(){
		return title;
	}
	
	public int getType(){
		return postType;
	}
	
	public void setAuthorId(String authorId){
		this.authorId = authorId;
	}
	
	public void setDuration(String duration){
		this.duration = duration;
	}
	
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	/**
	 * Resets sort, duration and the type filters first so values from an earlier setting or query
	 * do not survive. Each setting field overrides only when it is non-empty or not -1. Tags are
	 * replaced unconditionally, so a setting without tags clears them. The setting reference is
	 * kept, not copied, and setting must not be null.
	 */
	public void setParamSetting(ParamSetting setting){
		this.sortBy = "popular";
		this.duration = "all";
		this.postType = -1;
		this.postNotType = -1;
		this.paramSetting = setting;
			
		if(!StringUtils.isEmpty(setting.sortBy))
			this.sortBy = setting.sortBy;
		
		if(!StringUtils.isEmpty(setting.duration))
			this.duration = setting.duration;
		
		if(setting.postType != -1)
			this.postType = setting.postType;
		
		if(setting.postNotType != -1)
			this.postNotType = setting.postNotType;
		
		this.tags = setting.tags;
				
	}
	
	public void setPostNotType(int typeExcept){
		this.postNotType = typeExcept;
	}
	
	public void setPostType(int type){
		this.postType = type;
	}
	
	/**
	 * Splits a string such as "offset=20&size=10" into pairs and matches each key against the
	 * parameter names registered in PostRequester.List and PlanRequester.List. Unknown keys are
	 * ignored, and values are used as given, without decoding.
	 */
	public void setQueryString(String queryString){
		
		if(StringUtils.isEmpty(queryString))
			return;
		
		String[] strParams = queryString.split("&");
		for(int i=0; i<strParams.length; i++){
			String[] strParam = strParams[i].split("=");
			// Skip entries without a value
			if(strParam.length < 2)
				continue;
			String key = strParam[0];
			String value = strParam[1];
			
			// A non-numeric value for a numeric key throws NumberFormatException, which is logged
			// and skips only that entry; the other entries are still applied.
			try{
				if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_OFFSET))){
					setOffset(Integer.parseInt(value));
				}else if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_SIZE))){
					setSize(Integer.parseInt(value));
				}else if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_TYPE))){
					setPostType(Integer.parseInt(value));
				}else if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_NOT_TYPE))){
					setPostNotType(Integer.parseInt(value));
				}else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SORT_BY))){
					setSortBy(value);
				}else if(key.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_DURATION))){
					setDuration(value);
				}else if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_REGION))){
					// Region and spot get a single query value each, so that value serves as both
					// id and name.
					setRegion(value, value);
				}else if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_SPOT_ID))){
					setSpot(value, value);
				}else if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_CONTENT))){
					setText(value);
				}else if(key.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_AUTHOR_ID))){
					setAuthorId(value);
				}
			}catch(Exception e){
				Log.w(BaseWishBeenApplication.packageName, e);
			}
		}
		
		
	}
	
	public void setSize(int size){
		this.size = size;
	}
	
	public void setSortBy(String sortBy){
		this.sortBy = sortBy;
	}
	
	public void setSpot(String id, String name){
		this.spotId = id;
		this.spotName = name;
	}
	
	public void setText(String content){
		this.text = content;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * Offset, size, sort and duration are always included; every other entry is added only when
	 * set.
	 */
	public Map<UUID, Object> toMap(){
		
		Map<UUID, Object> map= new HashMap<UUID, Object>();
		
		map.put(PostRequester.List.PARAM_OFFSET, this.offset);
		map.put(PostRequester.List.PARAM_SIZE, this.size);
		
		if(this.postType !=-1)
			map.put(PostRequester.List.PARAM_TYPE, this.postType);
		
		if(this.postNotType !=-1)
			map.put(PostRequester.List.PARAM_NOT_TYPE, this.postNotType);
		
		map.put(PostRequester.List.PARAM_SORT_BY, this.sortBy);
		map.put(PostRequester.List.PARAM_DURATION, this.duration);
		
		if(!StringUtils.isEmpty(spotId))
			map.put(PostRequester.List.PARAM_SPOT_ID, this.spotId);
		
		// Region is sent only when there is no service or the service reports it is not global.
		if(service == null || !service.isGlobal()){
			if(!StringUtils.isEmpty(region)){
				map.put(PostRequester.List.PARAM_REGION, this.region);
			}
		}
		
		if(!StringUtils.isEmpty(text))
			map.put(PostRequester.List.PARAM_CONTENT, this.text);
		
		if(!StringUtils.isEmpty(authorId))
			map.put(PostRequester.List.PARAM_AUTHOR_ID, this.authorId);
		
		// Tags are joined into a bracketed comma list without quotes, e.g. {"a","b"} becomes
		// "[a,b]"; a null or empty array adds no tag entry.
		if(tags !=null && tags.length > 0){
			String strTags = "[";
			for(int i=0; i< tags.length; i++){
				strTags += tags[i];
				if(i != (tags.length -1) )
					strTags += ",";
			}
			strTags += "]";
			
			map.put(PostRequester.List.PARAM_TAG, strTags);
		}
		
		return map;
	}
	
	@Override
	public PostParam clone(){
		PostParam param = new PostParam();
		super.clone(param);
		
		param.offset = this.offset;
		param.size = this.size;
		param.postType = this.postType;
		param.postNotType = this.postNotType;
		param.sortBy = this.sortBy;
		param.duration = this.duration;
		if(paramSetting != null)
			param.paramSetting = this.paramSetting.clone();
		param.spotId = spotId;
		param.spotName = this.spotName;
		param.text = this.text;
		param.authorId = this.authorId;
		// The tag array is cloned so later edits to either object's array do not reach the other.
		param.tags = this.tags != null ? this.tags.clone() : null;
		
		return param;
	}
	
}
