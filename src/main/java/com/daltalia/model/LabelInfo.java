/*
 * Android Parcelable product label: writeToParcel flattens six fields, and CREATOR rebuilds a
 * LabelInfo from them through the no-argument constructor and the setters. The read order in
 * createFromParcel must mirror the write order exactly, because a Parcel holds values by position,
 * not by name. productName is not written, so a rebuilt label has it null.
 */
package com.daltalia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelInfo implements Parcelable {
	public int supplyProductId;
	public String productNumber;
	public String name;
	public String status;
	public String norms;
	public String count;

	public String productName;

	/**
	 * Sets five fields; count and productName stay null until set.
	 */
	public LabelInfo(int supplyProductId, String productNumber, String name,
			String status, String norms) {
		this.supplyProductId = supplyProductId;
		this.productNumber = productNumber;
		this.name = name;
		this.status = status;
		this.norms = norms;
	}

	/**
	 * Needed by CREATOR, which fills the fields through setters after construction.
	 */
	public LabelInfo() {
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild objects, so renaming it
	 * breaks unparceling.
	 */
	public static final Parcelable.Creator<LabelInfo> CREATOR = new Creator<LabelInfo>() {

		@Override
		public LabelInfo[] newArray(int size) {
			return new LabelInfo[size];
		}

		@Override
		public LabelInfo createFromParcel(Parcel source) {
			LabelInfo label = new LabelInfo();
			// Reads the int first, then five strings, matching writeToParcel; swapping name and
			// status here, for example, would silently exchange their values.
			label.setSupplyProductId(source.readInt());
			label.setProductNumber(source.readString());
			label.setName(source.readString());
			label.setStatus(source.readString());
			label.setNorms(source.readString());
			label.setCount(source.readString());
			return label;
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(supplyProductId);
		dest.writeString(productNumber);
		dest.writeString(name);
		dest.writeString(status);
		dest.writeString(norms);
		dest.writeString(count);
	}

	public int getSupplyProductId() {
		return supplyProductId;
	}

	public void setSupplyProductId(int supplyProductId) {
		this.supplyProductId = supplyProductId;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNorms() {
		return norms;
	}

	public void setNorms(String norms) {
		this.norms = norms;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}


	@Override
	public String toString() {
		return "LabelInfo [supplyProductId=" + supplyProductId
				+ ", productNumber=" + productNumber + ", name=" + name
				+ ", status=" + status + ", norms=" + norms + ", count="
				+ count + "]";
	}

}
