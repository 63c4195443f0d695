/*
 * Public mutable holder for SDK setup state and identifiers, with IsInit as a boxed Boolean that
 * starts false.
 */
package com.ch.chsdk.entity;

public class SDKInfoEntity {
	public Boolean IsInit = false;
	public String SDKClsPath;
	public String SourceKey;
	public int GameID;
	public int SourceID;
	public long DeviceID;
	public String DeviceNo;
	public float Version;
}
