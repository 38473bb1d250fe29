/*
 * Names the integer message codes for login, live and recorded stream opening, device status,
 * remote channel status and month or day search results; getValue gives each code.
 */
package com.lge.ipsolute.lra3;

public enum PlayInfo {
	//network login
	NetMsgLoginSuccess(0x000000065),		//101
	NetMsgLoginFail(0x00000069),			//105

	// > = Live Streaming
	NetMsgPreviewOpenStreamSuccess(0x000000CA),			//202
	NetMsgPreviewOpenStreamFail(0x000000CB),			//203

	// > = Record Streaming
	NetMsgRecordPlayOpenStreamSuccess(0x00000130),		//304
	NetMsgRecordPlayOpenStreamFail(0x00000131),			//305

	MsgDevStatReport(0x000000BE),			//190

	MsgRemoteCHStatusReq(0x00000263),		//611

	NetMsgSearchMonthDone(0x000003E9),		//1001
	NetMsgSearchDayDone(0x000003EA);		//1002

	int value;
    public int getValue() { return value; }

    private PlayInfo(int value) {
        this.value = value;
    }

    private PlayInfo() {
    }
};
