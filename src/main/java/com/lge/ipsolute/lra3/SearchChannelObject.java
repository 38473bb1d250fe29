package com.lge.ipsolute.lra3;

/**
 * One day-search result. Every field starts at 0, which for type means none.
 */
public class SearchChannelObject {
	
	  public int type = 0;       // 检索类型 0无  1定时录像  2动态检测  3事件(报警)
	  public int fileSize = 0;  // 录像文件数据大小
	  public int dvrId = 0;  // 哪台lra调用了搜索
	  public int channel = 0;  // 哪路通道
	  
	  public int startHour = 0;
	  public int startMin = 0;
	  public int startSec = 0;
	  
	  public int endHour = 0;
	  public int endMin = 0;
	  public int endSec = 0;
}
