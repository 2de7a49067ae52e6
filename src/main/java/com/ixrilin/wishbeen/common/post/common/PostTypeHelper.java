/*
 * Maps each numeric post type to its label string, colour and on/off icon resources through a
 * shared instance. Key -1 is the "all" entry, which getPostType also returns for any unknown
 * value, and getSortArr lists the seven entries in a fixed display order.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.util.SparseArray;

import com.ixrilin.wishbeen.R;

public class PostTypeHelper {

	/**
	 * Shared instance returned by getInstance; the table is filled once in the constructor.
	 */
	public static PostTypeHelper postTypeHelper = new PostTypeHelper();
	
	public static int POST_TYPE_VALUE_ETC = 99;
	
	public SparseArray<PostType> mListPostType = new SparseArray<PostType>();
	
	public PostTypeHelper() {
		mListPostType.put(0, new PostType( 0, R.string.post_type_chat, R.color.post_category_00, R.drawable.ico_post_category_01_on, R.drawable.ico_post_category_01_off ));
		mListPostType.put(1, new PostType( 1, R.string.post_type_info, R.color.post_category_02, R.drawable.ico_post_category_03_on, R.drawable.ico_post_category_03_off ));
		mListPostType.put(2, new PostType( 2, R.string.post_type_memo, R.color.post_category_03, R.drawable.ico_post_category_04_on, R.drawable.ico_post_category_04_off ));
		mListPostType.put(3, new PostType( 3, R.string.post_type_story, R.color.post_category_04, R.drawable.ico_post_category_05_on, R.drawable.ico_post_category_05_off ));
		mListPostType.put(4, new PostType( 4, R.string.post_type_review, R.color.post_category_05, R.drawable.ico_post_category_06_on, R.drawable.ico_post_category_06_off ));
		mListPostType.put(5, new PostType( 5, R.string.post_type_question, R.color.post_category_01, R.drawable.ico_post_category_02_on, R.drawable.ico_post_category_02_off ));
		
		// Key -1 doubles as the fallback for values that have no entry.
		mListPostType.put(-1, new PostType( -1, R.string.post_type_all, R.color.default_enable, R.drawable.ico_post_category_00_on, R.drawable.ico_post_category_00_off ));
	}
	
	public class PostType {
		public int mValue;
		public int mStringId;
		public int mColorId;
		public int mDrawableOnId;
		public int mDrawableOffId;
		
		public PostType(int value, int stringId, int color, int DrawableOn, int DrawableOff) {
			mValue = value;
			mStringId = stringId;
			mColorId = color;
			mDrawableOnId = DrawableOn;
			mDrawableOffId = DrawableOff;
		}

		public int getColorId() {
			return mColorId;
		}

		public int getDrawableOffId() {
			return mDrawableOffId;
		}

		public int getDrawableOnId() {
			return mDrawableOnId;
		}

		public int getStringId() {
			return mStringId;
		}

		public int getValue() {
			return mValue;
		}
	}
	
	public static PostTypeHelper getInstance() {
		return postTypeHelper;
	}
	
	public PostType getPostType(int value) {
		// E.g. getPostType(99) finds no entry and returns the -1 entry.
		PostType type = mListPostType.get(value);
		if(type == null) 
			return mListPostType.get(-1);
		
		return type;
	}
	
	
	/**
	 * The array size comes from the table (seven entries) while the slots are fixed: -1, 0, 5, 2,
	 * 1, 3, 4. Adding a type to the constructor also needs a slot here.
	 */
	public PostType[] getSortArr() {		
		PostType[] types = new PostType[mListPostType.size()];
		types[0] = mListPostType.get(-1);;
		types[1] = mListPostType.get(0);;
		types[2] = mListPostType.get(5);;
		types[3] = mListPostType.get(2);;
		types[4] = mListPostType.get(1);;
		types[5] = mListPostType.get(3);;
		types[6] = mListPostType.get(4);;
		
		return types;
	}
	
}
