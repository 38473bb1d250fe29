/*
 * Holds a device's capability flags, the same set ChannelAbility keeps per channel, plus a status
 * flag and a list of ChannelAbility entries for its channels. Flags start false and are read and
 * written by plain accessors with no checks. The channel list starts empty and is handed out by
 * reference, so callers fill or edit it in place.
 */
package com.lge.ipsolute.lra3;

import java.util.ArrayList;
import java.util.List;

public class DevAbility {
	/**
	 * Device-level flags; nothing here derives them from, or copies them to, the entries in
	 * chnAbilityList.
	 */
	private boolean isMainStreamAbility = false;
	private boolean isSubStreamAbility = false;
	private boolean isSnapStreamAbility = false;

	private boolean isOSDAbility = false;
	private boolean isColorAbility = false;
	private boolean isTimeAbility = false;
	private boolean isCoverAbility = false;
	private boolean isMotionSetAbility = false;
	private boolean isMotionAreaAbility = false;
	private boolean isIOAbility = false;
	private boolean isPTZAbility = false;
	private boolean isImageAbility = false;
	private boolean isTIIPCAbility = false;

	/**
	 * Status of the device as a whole, set independently of each ChannelAbility's own status.
	 */
	private boolean isStatus = false;
	/**
	 * Starts as an empty ArrayList, so getChnAbilityList returns a non-null list unless
	 * setChnAbilityList stored null.
	 */
	private List<ChannelAbility> chnAbilityList = new ArrayList<ChannelAbility>();

	public boolean isMainStreamAbility() {
		return isMainStreamAbility;
	}

	public boolean isSubStreamAbility() {
		return isSubStreamAbility;
	}

	public boolean isSnapStreamAbility() {
		return isSnapStreamAbility;
	}

	public boolean isOSDAbility() {
		return isOSDAbility;
	}

	public boolean isColorAbility() {
		return isColorAbility;
	}

	public boolean isTimeAbility() {
		return isTimeAbility;
	}

	public boolean isCoverAbility() {
		return isCoverAbility;
	}

	public boolean isMotionSetAbility() {
		return isMotionSetAbility;
	}

	public boolean isMotionAreaAbility() {
		return isMotionAreaAbility;
	}

	public boolean isIOAbility() {
		return isIOAbility;
	}
	public boolean isPTZAbility() {
		return isPTZAbility;
	}

	public boolean isImageAbility() {
		return isImageAbility;
	}

	public boolean isTIIPCAbility() {
		return isTIIPCAbility;
	}

	public void setMainStreamAbility(boolean isMainStreamAbility) {
		this.isMainStreamAbility = isMainStreamAbility;
	}

	public void setSubStreamAbility(boolean isSubStreamAbility) {
		this.isSubStreamAbility = isSubStreamAbility;
	}

	public void setSnapStreamAbility(boolean isSnapStreamAbility) {
		this.isSnapStreamAbility = isSnapStreamAbility;
	}

	public void setOSDAbility(boolean isOSDAbility) {
		this.isOSDAbility = isOSDAbility;
	}

	public void setColorAbility(boolean isColorAbility) {
		this.isColorAbility = isColorAbility;
	}

	public void setTimeAbility(boolean isTimeAbility) {
		this.isTimeAbility = isTimeAbility;
	}

	public void setCoverAbility(boolean isCoverAbility) {
		this.isCoverAbility = isCoverAbility;
	}

	public void setMotionSetAbility(boolean isMotionSetAbility) {
		this.isMotionSetAbility = isMotionSetAbility;
	}

	public void setMotionAreaAbility(boolean isMotionAreaAbility) {
		this.isMotionAreaAbility = isMotionAreaAbility;
	}

	public void setIOAbility(boolean isIOAbility) {
		this.isIOAbility = isIOAbility;
	}

	public void setPTZAbility(boolean isPTZAbility) {
		this.isPTZAbility = isPTZAbility;
	}

	public void setImageAbility(boolean isImageAbility) {
		this.isImageAbility = isImageAbility;
	}

	public void setTIIPCAbility(boolean isTIIPCAbility) {
		this.isTIIPCAbility = isTIIPCAbility;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding a channel through it changes this
	 * object.
	 */
	public List<ChannelAbility> getChnAbilityList() {
		return chnAbilityList;
	}

	/**
	 * Replaces the list reference as given, without copying; later changes the caller makes to
	 * that list show up here.
	 */
	public void setChnAbilityList(List<ChannelAbility> chnAbilityList) {
		this.chnAbilityList = chnAbilityList;
	}

	public boolean isStatus() {
		return isStatus;
	}

	public void setStatus(boolean isStatus) {
		this.isStatus = isStatus;
	}

}
