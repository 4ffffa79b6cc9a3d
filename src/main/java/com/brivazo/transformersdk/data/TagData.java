/*
 * Holds one tag's type, text, image, size, position, arrow placement, colour and the two resize
 * insets as public fields, with getters and setters for the private insets. The object can be
 * duplicated in memory through clone, or written to a Parcel by writeToParcel and rebuilt by
 * CREATOR through the private Parcel constructor, so those two methods must keep the same field
 * order.
 */
package com.brivazo.transformersdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivazo.transformersdk.data.internal.Inset;

import java.io.Serializable;

public class TagData implements Parcelable, Serializable, Cloneable {

	public int tagTypeId;
	public String name;
	public String img;
	public int w;
	public int h;
	public float x;
	public float y;
	public float arrowPosX;
	public float arrowPosY;
	public String textColor;
	public int arrowDirection;
	public boolean flipped;

	private Inset imgResizeInset;
	private Inset contentResizeInset;

	public int id;
	public int maxCharLength;
	public String content;

	/**
	 * Ids start at -1 and strings start empty rather than null; textColor defaults to opaque white
	 * in #AARRGGBB form.
	 */
	public TagData() {
		tagTypeId = -1;
		id = -1;
		name = "";
		img = "";
		textColor = "#ffffffff";
		content = "";
	}

	@Override
	public TagData clone() {
		// Copies each field into a fresh instance; the two Inset references are shared rather than
		// duplicated, so changing an Inset's contents through one copy is seen by the other.
		TagData tagData = new TagData();
		tagData.tagTypeId = tagTypeId;
		tagData.id = id;

		tagData.name = name;
		tagData.img = img;
		tagData.maxCharLength = maxCharLength;
		tagData.contentResizeInset = contentResizeInset;
		tagData.imgResizeInset = imgResizeInset;
		tagData.arrowDirection = arrowDirection;
		tagData.arrowPosX = arrowPosX;
		tagData.arrowPosY = arrowPosY;
		tagData.textColor = textColor;

		tagData.w = w;
		tagData.h = h;

		tagData.flipped = flipped;
		tagData.x = x;
		tagData.y = y;
		tagData.content = content;
		return tagData;
	}

	/**
	 * Reads must match writeToParcel exactly in order and type; a field added to one method and
	 * not the other shifts every later read.
	 */
	private TagData(Parcel in) {
		tagTypeId = in.readInt();

		name = in.readString();
		img = in.readString();
		maxCharLength = in.readInt();
		textColor = in.readString();

		w = in.readInt();
		h = in.readInt();
		arrowDirection = in.readInt();
		arrowPosX = in.readFloat();
		arrowPosY = in.readFloat();
		imgResizeInset = in.readParcelable(Inset.class.getClassLoader());
		contentResizeInset = in.readParcelable(Inset.class.getClassLoader());

		content = in.readString();

		// readBooleanArray fills an array whose length must equal the written one, which is a
		// single element here.
		boolean[] flippedArray = new boolean[1];
		in.readBooleanArray(flippedArray);
		flipped = flippedArray[0];
		x = in.readFloat();
		y = in.readFloat();
		id = in.readInt();
	}

	public void setImgResizeInset(Inset inset) {
		imgResizeInset = inset;
	}

	public void setContentResizeInset(Inset inset) {
		contentResizeInset = inset;
	}

	public Inset getImgResizeInset() {
		return imgResizeInset;
	}

	public Inset getContentResizeInset() {
		return contentResizeInset;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tagTypeId);
		dest.writeString(name);
		dest.writeString(img);
		dest.writeInt(maxCharLength);
		dest.writeString(textColor);
		dest.writeInt(w);
		dest.writeInt(h);
		dest.writeInt(arrowDirection);
		dest.writeFloat(arrowPosX);
		dest.writeFloat(arrowPosY);
		dest.writeParcelable(imgResizeInset, flags);
		dest.writeParcelable(contentResizeInset, flags);
		dest.writeString(content);
		// The boolean is wrapped in a one-element array because older Parcel APIs have no
		// single-boolean writer.
		dest.writeBooleanArray(new boolean[] { flipped });
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeInt(id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this creator to rebuild instances from a Parcel, including arrays of them.
	 */
	public static final Parcelable.Creator<TagData> CREATOR = new Parcelable.Creator<TagData>() {

		@Override
		public TagData createFromParcel(Parcel in) {
			return new TagData(in);
		}

		@Override
		public TagData[] newArray(int size) {
			return new TagData[size];
		}
	};

}
