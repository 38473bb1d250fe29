/*
 * Loads the model list from the model_type.xml asset and answers lookups on it. The first
 * getInstance call builds the single instance, whose constructor reads and parses the asset into
 * the static m_modelList; later calls return that instance without reading again. The lookups
 * search the list by name or index and return null, -1 or 0 when the list is missing or empty, as
 * it is when the asset cannot be opened or parsed. The camera-name builders return an "all" entry
 * followed by one numbered entry per channel.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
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

public class ModelType_XMLFile {
	
	private static ModelType_XMLFile m_modelXML = null;			
	/**
	 * Static and set only by parseModelType; stays null if the asset could not be opened or
	 * parsed.
	 */
	private static ArrayList<ModelType> m_modelList = null;
	
	private final String TAGMODEL_TYPE = "Type";
	private final String TAGMODEL_NAME = "Name";
	private final String TAGMODEL_PTZ  = "PTZ";
	private final String TAGMODEL_ZOOM = "Zoom";
	private final String TAGMODEL_SPEED = "Speed";
	private final String TAGMODEL_CHANNEL = "Channel";
	
	private final String MODELTYPE_XML = "model_type.xml"; 
	
	ModelType_XMLFile(Context pContext)
	{
		readFromXML(pContext);
	}
	
	/**
	 * Only the context of the first call is used to read the asset; later contexts are ignored.
	 */
	public static ModelType_XMLFile getInstance(Context context){
		if(m_modelXML == null){
			m_modelXML = new ModelType_XMLFile(context);
		}
		return m_modelXML;
	}
	
	public ArrayList<ModelType> getModelList()
	{
		return m_modelList;
	}
	
	public String[] getModelNames()
	{
		if(m_modelList != null && m_modelList.size() > 0)
		{
			String[] model_names = new String[m_modelList.size()];
			
			for(int i=0;i<m_modelList.size();i++)
				model_names[i] = m_modelList.get(i).ModelName;
			
			return model_names;
		}
		else
		{
			return null;
		}
	}
	
	public String[] getModelCameras(Context pContext,int nIndex)
	{	
		if(m_modelList != null && m_modelList.size() > 0)
		{
			// nIndex is an index into m_modelList, such as getIndexOf returns. A Channel of 0 or
			// less counts as 1. With Channel "4" the result has five entries: the selcamera_all
			// string, then the selcamera_camera string followed by 01 through 04.
			int nMaxCH = Integer.parseInt(m_modelList.get(nIndex).Channel);		
			if(nMaxCH <= 0)
				nMaxCH = 1;	
			String[] camera_names = new String[nMaxCH+1];
			
			camera_names[0] = pContext.getString(R.string.selcamera_all);
			
			for(int i = 1 ; i <= nMaxCH; i++)
				camera_names[i] = pContext.getString(R.string.selcamera_camera) + String.format("%02d", i);
			
			return camera_names;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Same layout as getModelCameras, but the channel count is passed in, so the model list is not
	 * needed.
	 */
	public String[] getLGXVRCameras(Context pContext,int nMaxCH)
	{	
		
			if(nMaxCH <= 0)
				nMaxCH = 1;	
			String[] camera_names = new String[nMaxCH+1];
			
			camera_names[0] = pContext.getString(R.string.selcamera_all);
			
			for(int i = 1 ; i <= nMaxCH; i++)
				camera_names[i] = pContext.getString(R.string.selcamera_camera) + String.format("%02d", i);
			
			return camera_names;
		
	}
	
	/**
	 * Index of the first model whose name matches exactly, case included, or -1 when none matches.
	 */
	public int getIndexOf(String model_name)
	{
		if(m_modelList != null && m_modelList.size() > 0)
		{		
			for(int i=0;i<m_modelList.size();i++)
				if( m_modelList.get(i).ModelName.equals(model_name) )		
					return i;
			
			return -1;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Channel of the first exact name match, parsed as an int; 0 when no model matches, the list
	 * is missing or empty, or Channel is not a number.
	 */
	public int getChannelCount(String model_name)
	{
		if(m_modelList != null && m_modelList.size() > 0)
		{		
			for(int i=0;i<m_modelList.size();i++)
			{
				if( m_modelList.get(i).ModelName.equals(model_name) )
				{
					try
					{
						return Integer.parseInt( m_modelList.get(i).Channel );
					}
					catch ( NumberFormatException e )
					{						
						e.printStackTrace();
						return 0;
					}					
				}
			}
			
			return 0;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Returns null for a negative or too-large index as well as for a missing list.
	 */
	public ModelType getModelTypeOf(int index)
	{
		if(index < 0 || m_modelList == null || index >= m_modelList.size())
			return null;
		
		return m_modelList.get(index);
	}
	
	/**
	 * A missing asset is logged and leaves m_modelList as it was. The stream is closed after
	 * parsing, and a failure to close is ignored.
	 */
	private void readFromXML(Context pContext)
	{
		InputStream xml_stream = null;
		AssetManager asset_manager = pContext.getResources().getAssets();
		
		try 
		{			
			xml_stream = asset_manager.open(MODELTYPE_XML,AssetManager.ACCESS_STREAMING);
		} 
		catch (IOException e)
		{			
			Log.e(pContext.getResources().getString(R.string.app_name),"Cannot read model_type xml file.");
			return;
		}
		
		parseModelType(xml_stream);
		try {
			xml_stream.close();
		} catch (IOException e) {
		}
	}
	
	private void parseModelType(final InputStream pStream)
	{
		Document document = null;
		DocumentBuilder documentbuilder;
		
		try 
		{
			DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
			documentbuilder = documentbuilderfactory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
			documentbuilder = null;
		} 
		catch (FactoryConfigurationError e) 
		{
			e.printStackTrace();
			documentbuilder = null;
		}
		
		try {
			document = documentbuilder.parse(new InputSource(pStream));					
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();			
		}
		
		// Leaving here when nothing parsed keeps m_modelList as it was; it is only replaced once a
		// document exists.
		if (document == null || document.getDocumentElement() == null)
        {
            return;
        }
		
		m_modelList = new ArrayList<ModelType>();
		
		// Every Item element anywhere under the root, in document order, becomes one ModelType.
		final NodeList nodeListDataElement = document.getDocumentElement().getElementsByTagName("Item");
		
		// Declared outside the loop and not reset per item, so an Item that lacks a field, or
		// whose field element is empty, takes that field's value from the Item before it; the
		// first Item falls back to an empty string.
		String Type  = "";
		String Name  = "";
		String PTZ   = "";
		String Zoom  = "";
		String Speed = "";
		String Channel   = "";
		
		for ( int i = 0; i < nodeListDataElement.getLength(); i++ )
		{
			Node nodeData = nodeListDataElement.item( i );
			
			if(nodeData.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			final NodeList nodeListField = nodeData.getChildNodes();    				
			for(int j = 0; j < nodeListField.getLength(); j++)
			{
				final Node nodeField = nodeListField.item(j);
				if(nodeField.getNodeType() != Node.ELEMENT_NODE)
					continue;	
				
				final String nodeName  = nodeField.getNodeName();
				if(nodeField.getFirstChild() == null)
					continue;
				// The first child's value is its text when that child is a text node.
				final String nodeValue = nodeField.getFirstChild().getNodeValue();
				// Tag names match ignoring case, and unrecognised tags are skipped.
				if (nodeName.equalsIgnoreCase(TAGMODEL_TYPE))
				{													
					Type = nodeValue;															
				}
				else if (nodeName.equalsIgnoreCase(TAGMODEL_NAME))
				{													
					Name = nodeValue;														
				}
				else if (nodeName.equalsIgnoreCase(TAGMODEL_PTZ))
				{													
					PTZ = nodeValue;															
				}
				else if (nodeName.equalsIgnoreCase(TAGMODEL_ZOOM))
				{													
					Zoom = nodeValue;														
				}
				else if (nodeName.equalsIgnoreCase(TAGMODEL_SPEED))
				{													
					Speed = nodeValue;															
				}
				else if (nodeName.equalsIgnoreCase(TAGMODEL_CHANNEL))
				{													
					Channel = nodeValue;													
				}								
			}
			
			m_modelList.add(new ModelType(Type,Name,PTZ,Zoom,Speed,Channel));
		}
	}
}
