/*
 * One day's earnings: a date, a total earning string and a per-store breakdown list, plus an
 * isSpread flag that starts false and is not printed by toString.
 */
package com.daltalia.model;

import java.util.List;

public class EarningOfDays{

	public String date;
	public List<ClassifyOfRetail> classifyOfRetail;
	public String earning;
	public boolean isSpread=false;
	
	public EarningOfDays(String date,List<ClassifyOfRetail> classifyOfRetail, String earning){
		// Stores the given list reference itself, so later changes to that list show through here.
		this.date=date;
		this.classifyOfRetail=classifyOfRetail;
		this.earning=earning;
	}
	
	@Override
	public String toString() {
		return "EarningOfDays [date=" + date + ", classifyOfRetail="
				+ classifyOfRetail + ", earning=" + earning + "]";
	}


	public class ClassifyOfRetail{
		public String retailStoreName;
		public double offerEarningOfRetail;
		@Override
		public String toString() {
			return "ClassifyOfRetail [retailStoreName=" + retailStoreName
					+ ", offerEarningOfRetail=" + offerEarningOfRetail + "]";
		}
	}
	
}
