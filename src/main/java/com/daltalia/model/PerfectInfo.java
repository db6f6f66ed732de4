/*
 * Serializable holder of account details as text: a name, the owner, an identity card number, an
 * account number and a sub-branch.
 */
package com.daltalia.model;

import java.io.Serializable;

public class PerfectInfo implements Serializable{
    private static final long serialVersionUID = 1L;
	public String name;
	public String owner;
	public String idCard;
	public String accountNo;
	public String subBranch;

	@Override
	public String toString() {
		return "PerfectInfo [name=" + name + ", owner=" + owner + ", idCard=" + idCard + ", accountNo=" + accountNo
				+ ", subBranch=" + subBranch + "]";
	}

}
