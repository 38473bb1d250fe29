/*
 * Keeps the saved device list in memory and mirrors it to devicelist.xml in the app's private
 * files folder. getInstance creates the shared object on its first call, and the constructor loads
 * the file at once, so the list is filled before any caller sees it. Entries read from the file or
 * added with addDeviceInfo are inserted in name order, updates replace an entry in place, and each
 * add, update or delete rewrites the whole file through writeToXML. Only the eleven text fields of
 * each DeviceInfo go to the file.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class DeviceInfo_XMLFile 
{
	private String m_filePath;
	
	/**
	 * Shared instance; the Context of the first getInstance call fixes the file path, and later
	 * Contexts are ignored.
	 */
	private static DeviceInfo_XMLFile m_deviceXML;
	
	private final String DEVICETAG_LIST  	 	= "List";
	private final String DEVICETAG_ITEM  	 	= "Item";
	private final String DEVICETAG_NAME  	 	= "Name";
	private final String DEVICETAG_TYPE  	 	= "Type";
	private final String DEVICETAG_MODEL 	 	= "Model";
	private final String DEVICETAG_HOST  	 	= "Host";
	private final String DEVICETAG_HTTP  	 	= "HTTP";
	private final String DEVICETAG_RTSP  	 	= "RTSP";
	private final String DEVICETAG_PROFILE  	= "PROFILE";
	private final String DEVICETAG_CAMLIST   	= "CAMERAS";
	private final String DEVICETAG_ID	   	 	= "ID";
	private final String DEVICETAG_PASSWORD  	= "Password";
	private final String DEVICETAG_PTZSPEED 	= "PTZSpeed";
	
	private final String LOGTAG_APPNAME = "LG ipsolute Mobile";
	
	/**
	 * Result codes returned by writeToXML: positive for success, negative to show which step
	 * failed.
	 */
	private final int SUCCESS_CREATE_XMLFILE = 1;
	private final int ERROR_FILE_NOT_CREATED = -1;
	private final int ERROR_FILEOUTPUTSTREAM = -2;
	private final int ERROR_WRITE_XMLFILE 	 = -3;
	
	
	
	/**
	 * Returned by getDeviceInfos as the live list, so the index-based methods here and their
	 * callers share the same positions.
	 */
	public ArrayList<DeviceInfo> m_devicelist = null;

   
   /**
    * DEVICEINFO_XML is an instance field that is initialized before this body runs, so the path is
    * complete when readFromXML opens it.
    */
   DeviceInfo_XMLFile(Context context)
   {
       m_filePath = context.getFilesDir().getPath();
       
       if( !m_filePath.endsWith("/") )
            m_filePath += "/";
       m_filePath += DEVICEINFO_XML;
       
       readFromXML(context);
   }
   
   public static DeviceInfo_XMLFile getInstance(Context context)
   {
	   if( m_deviceXML == null) {
		   m_deviceXML = new DeviceInfo_XMLFile(context);
	   }
       return m_deviceXML;
   }
   
   public ArrayList<DeviceInfo> getDeviceInfos() {
	   return m_devicelist;
   }
   
   public String[] getDeviceNames() {
	   // Returns null rather than an empty array when there are no devices; names come in list
	   // order.
	   if( m_devicelist == null || m_devicelist.size() <= 0 )
		   return null;
	   
	   String[] rtn = new String[m_devicelist.size()];
	   for(int i=0; i<m_devicelist.size(); i++)
		   rtn[i] = m_devicelist.get(i).Name;
	   return rtn;
   }
   
   /**
    * Inserts in name order, then rewrites the file.
    */
   public void addDeviceInfo(DeviceInfo inInfo) {
	   InsertDeviceData(inInfo);
	   writeToXML();
   }
   
   /**
    * The entry keeps its index even if its name changed, so the list is not re-sorted; idx must be
    * in range or get throws.
    */
   public void updateDeviceInfo(DeviceInfo inInfo, int idx) {
	   inInfo.PTZSpeed = m_devicelist.get(idx).PTZSpeed;	//keep the stored PTZ speed
	   m_devicelist.remove(idx);
	   m_devicelist.add(idx, inInfo);
	   writeToXML();
   }
   
   /**
    * Same in-place replacement, but PTZSpeed is taken from inInfo as well.
    */
   public void updateDeviceInfoInLive1ch(DeviceInfo inInfo, int idx) {
	   m_devicelist.remove(idx);
	   m_devicelist.add(idx, inInfo); 
	   writeToXML();
   }
   
   /**
    * list holds one flag per stored device. Walking from the end keeps lower indices valid after
    * each removal, so flags true,false,true remove index 2 and then index 0. The file is rewritten
    * only if something was removed.
    */
   public void deleteDeviceInfos(boolean[] list)
   {
	   int count = 0;
	   for(int i = list.length - 1; i >= 0; i--)
	   {
		   if( !list[i] )
			   continue;
		   m_devicelist.remove(i);
		   count++;
	   }
	   if( count > 0 )
		   writeToXML();
   }
    
    /**
     * Always starts from a fresh empty list; a missing file, as on first run, only logs, and the
     * list stays empty.
     */
    private void readFromXML(Context context) 
    {    
        m_devicelist = new ArrayList<DeviceInfo>();

		FileInputStream newXML;
		try
		{
			newXML = new FileInputStream(m_filePath);
			parseDeviceInfo(newXML);
			newXML.close();			
		}
        catch (FileNotFoundException e) 
        {
        	Log.d(context.getResources().getString(R.string.app_name), "cannot find deviceinfo.xml file.");
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
        }

    }
    
	//parse the stream into a DOM document
	private Document loadXMLFromString(FileInputStream xml) {
		Document doc = null;
		
		DocumentBuilder builder = null; 
		try{
		    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		    // Entity references are kept as nodes instead of being replaced by their text.
		    builderFactory.setExpandEntityReferences(false);
		    builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		}catch (FactoryConfigurationError e) 
		{
			e.printStackTrace();
		} 
		
		try 
		{
			// Parse errors are only logged and null is returned, which parseDeviceInfo treats as a
			// file with no devices.
			doc = builder.parse(new InputSource(xml));
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return doc;
	}
    
    private void parseDeviceInfo(FileInputStream inStream)
    {
    	Document doc = loadXMLFromString(inStream);
    	if (doc == null ||  doc.getDocumentElement() == null )
        	return;

    	// Finds Item elements anywhere under the root. For each one, child element names are
    	// matched ignoring case and the first child node's value is taken as the text. Absent or
    	// empty tags leave their field as an empty string, and if a tag appears twice the later
    	// value wins.
    	NodeList itemList = doc.getDocumentElement().getElementsByTagName(DEVICETAG_ITEM);
    	for(int i=0; i<itemList.getLength(); i++)
    	{
    		Node item = itemList.item(i);
    		String name = "", type = "", model = "", host = "", http = "", rtsp = "";
    		String profile = "", cameralist ="", id = "", password = "", ptzspeed = "";
           
    		if( item.getNodeType() != Node.ELEMENT_NODE )
                continue;
           
    		NodeList attributes = item.getChildNodes();
    		for(int j=0; j<attributes.getLength(); j++)
    		{
    			Node attribute = attributes.item(j);
    			if( attribute.getNodeType() != Node.ELEMENT_NODE )
                  continue;

    			final String strname = attribute.getNodeName();
    			if(attribute.getFirstChild() == null)
    			   continue;
    			
    			final String value = attribute.getFirstChild().getNodeValue();
    			
    			if(strname.equalsIgnoreCase(DEVICETAG_NAME))
    				name = value;
    			if(strname.equalsIgnoreCase(DEVICETAG_TYPE))
    				type = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_MODEL))
    				model = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_HOST))
    				host = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_HTTP))
    				http = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_RTSP))
    				rtsp = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_PROFILE))
    				profile = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_CAMLIST))
    				cameralist = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_ID))
    				id = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_PASSWORD))
    			    password = value;
    			else if( strname.equalsIgnoreCase(DEVICETAG_PTZSPEED))
    				ptzspeed = value;
    		}
    		DeviceInfo info = new DeviceInfo(name, type, model, host, http, rtsp, profile, cameralist, id, password, ptzspeed);
    		InsertDeviceData(info);
    	}
    }
    
    /**
     * Inserts before the first entry whose name the default-locale Collator sorts after the new
     * one, so the list stays ordered and equal names go after existing ones. For example, with
     * names A and C and a new B, A compares lower and C higher, so B lands at index 1. If no entry
     * sorts after it, the new entry is appended.
     */
    private void InsertDeviceData(DeviceInfo inInfo) 
    {
		boolean bInserted = false;
		for(int i=0; i<m_devicelist.size(); i++) 
		{
			if ( Collator.getInstance().compare(m_devicelist.get(i).Name, inInfo.Name) > 0 ) 
			{
				m_devicelist.add(i, inInfo);
				bInserted = true;
				break;
			}
		}
				
		if( bInserted == false ) 
			m_devicelist.add(inInfo);
	}
        
    /**
     * Creates the file if needed; opening the output stream then truncates it, and the whole list
     * is written as a List element of Item elements with one child per text field, using the tag
     * names that parseDeviceInfo reads back.
     */
    public int writeToXML()
    {
        int bRet = SUCCESS_CREATE_XMLFILE;
        
        File newXMLFile = new File(m_filePath);
          
        try 
        {
        	newXMLFile.createNewFile();
        	Log.i(LOGTAG_APPNAME, "Step - 2");
        }
        catch (SecurityException e) 
        {
        	e.printStackTrace();
        	Log.e(LOGTAG_APPNAME, "Error in making directory of DeviceInfo_XMLFile.wrieToXML().");
        	return ERROR_FILE_NOT_CREATED;
	    }
        catch (IOException e) 
	    {
        	e.printStackTrace();
        	Log.e(LOGTAG_APPNAME, "Error in newXMLFile.createNewFile() of DeviceInfo_XMLFile.wrieToXML().");
        	return ERROR_FILE_NOT_CREATED;
	    }
       
	   FileOutputStream fileOutput;
	   try 
	   {
	      fileOutput = new FileOutputStream(newXMLFile);
	   } 
	   
	   
	   catch (FileNotFoundException e) 
	   {
	      Log.e(LOGTAG_APPNAME, "Error in new FileOutputStream(newXMLFile) of DeviceInfo_XMLFile.wrieToXML().");
	      return ERROR_FILEOUTPUTSTREAM;
	   }
       
       XmlSerializer serializer = Xml.newSerializer();
       
       try 
	   {
           serializer.setOutput(fileOutput, "UTF-8");
           // Writes the XML declaration with UTF-8 encoding and standalone set to yes.
           serializer.startDocument(null, Boolean.valueOf(true));
           serializer.startTag(null, DEVICETAG_LIST);
           for(int i=0, count=m_devicelist.size(); i<count; i++) {
        	   DeviceInfo info = m_devicelist.get(i);
        	   serializer.startTag(null, DEVICETAG_ITEM);
        	   serializer.startTag(null, DEVICETAG_NAME);
        	   serializer.text(info.Name);
        	   serializer.endTag(null, DEVICETAG_NAME);
        	   serializer.startTag(null, DEVICETAG_TYPE);
        	   serializer.text(info.Type);
        	   serializer.endTag(null, DEVICETAG_TYPE);
        	   serializer.startTag(null, DEVICETAG_MODEL);
        	   serializer.text(info.Model);
        	   serializer.endTag(null, DEVICETAG_MODEL);
        	   serializer.startTag(null, DEVICETAG_HOST);
        	   serializer.text(info.Host);
        	   serializer.endTag(null, DEVICETAG_HOST);
        	   serializer.startTag(null, DEVICETAG_HTTP);
        	   serializer.text(info.Http);
        	   serializer.endTag(null, DEVICETAG_HTTP);
        	   serializer.startTag(null, DEVICETAG_RTSP);
        	   serializer.text(info.Rtsp);
        	   serializer.endTag(null, DEVICETAG_RTSP);
        	   serializer.startTag(null, DEVICETAG_PROFILE);
        	   serializer.text(info.Profile);
        	   serializer.endTag(null, DEVICETAG_PROFILE);
        	   serializer.startTag(null, DEVICETAG_CAMLIST);
        	   serializer.text(info.Cameralist);
        	   serializer.endTag(null, DEVICETAG_CAMLIST);
        	   serializer.startTag(null, DEVICETAG_ID);
        	   serializer.text(info.Id);
        	   serializer.endTag(null, DEVICETAG_ID);
        	   serializer.startTag(null, DEVICETAG_PASSWORD);
        	   serializer.text(info.Password);
        	   serializer.endTag(null, DEVICETAG_PASSWORD);
        	   serializer.startTag(null, DEVICETAG_PTZSPEED);
        	   serializer.text(info.PTZSpeed);
        	   serializer.endTag(null, DEVICETAG_PTZSPEED);
        	   serializer.endTag(null, DEVICETAG_ITEM);
           }
           
           serializer.endTag(null, DEVICETAG_LIST);
           serializer.endDocument();
           serializer.flush();
           // Flush comes before close so that buffered text reaches the file.
           fileOutput.close();
           
	   } 
      catch (Exception e) 
	  {
    	   // Any failure while writing leaves the file partly written, closes it and returns -3.
    	   Log.e(LOGTAG_APPNAME, e.getMessage() + " in DeviceInfo_XMLFile.wrieToXML().");
    	   try {
    		   fileOutput.close();
    	   } catch (IOException e1) {
    	   }
    	   bRet = ERROR_WRITE_XMLFILE;
	  }
        
      return bRet;
    }
    
   /**
    * File name joined to the app files folder in the constructor.
    */
   private final String DEVICEINFO_XML = "devicelist.xml";
}
