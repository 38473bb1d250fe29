/*
 * Holds one saved camera or recorder connection and turns it into stream and HTTP API addresses.
 * The string fields are set once by the constructor and read directly by the XML store in this
 * package; the camera name list and relay flag are kept only here and travel through the Parcel,
 * not the XML file. getURL passes the host through dnsToIP before building an RTSP address, while
 * getCameraInfoURL uses the host as stored. getCameraList and getCameraSize look up the channel
 * count for Model in the model table. writeToParcel and CREATOR must handle the same fields in the
 * same order.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DeviceInfo implements Parcelable
{
    /**
     * Connection settings kept as text: Http and Rtsp fill the port position of their addresses,
     * and Cameralist is either an all-cameras word or a comma-separated list of camera tokens read
     * by getCameraList.
     */
    String Name;
    String Type;
    String Model;
    String Host;
    String Http;
    String Rtsp;
    String Profile;
    String Cameralist;
    String Id;
    String Password;
    String PTZSpeed;
    private ArrayList<String> cameraNameList = null;
    private boolean enableRelay = false;
    
	private boolean[] userGroup = null;
    
    boolean bXRNSupport = false;
    public DeviceInfo(String name, String type, String model, String host, String http, 
    					String rtsp, String profile, String cameralist, 
    					String id, String password, String ptzspeed)
    {
    	Name = name;
    	Type = type;
    	Model = model;
    	Host = host;
    	Http = http;
    	Rtsp = rtsp;
    	Profile = profile;
    	Cameralist = cameralist;
    	Id = id;
    	Password = password;    
    	PTZSpeed = ptzspeed;
    }
    
    /**
     * Each check needs its field to be non-null and matches only the whole string, ignoring case.
     */
    public boolean IsRaySharp()
    {
    	if(Model.equalsIgnoreCase("LRA3040/3080/3160N"))
    		return true;
    	return false;
    }
    
    public boolean IsRaySharpIPC()
    {
    	if(Model.equalsIgnoreCase("RN*F-BP01A/BP02A"))
    		return true;
    	return false;
    }
    public boolean IsTiandyNVR()
    {
    	if(Model.equalsIgnoreCase("RNRZ-510/520A (NVR)"))
    		return true;
    	return false;
    }
    
    public boolean IsDVR()
    {
    	if( Type.equalsIgnoreCase("DVR") )
    		return true;
    	return false;
    }
    
    public boolean IsBoxCamera()
    {
    	if(Type.equalsIgnoreCase("BoxCamera"))
    		return true;
    	return false;
    	
    }

    
    
    public String getURL(int ch)
    {
    	//resolve the host name to an IP address if needed
        String strhost = dnsToIP(Host);
    	
    	String url = "";
    	if( IsDVR() )
    	{
    		url = String.format("rtsp://%s:%s@%s:%s/stream%d", Id, Password, strhost, Rtsp, ch);    						
    	}
    	else
    	{
    	    url = String.format("rtsp://%s:%s@%s:%s/"+Profile +"-0", Id, Password, strhost, Rtsp);    		
    	}
    	return url;    	
    }
    
    //returns the host unchanged if it is already numeric, otherwise resolves it to an IP address
    public String dnsToIP(String strhost)
	{
        boolean bDNS = false;
        boolean bIP = false;
        for(int i = 0; i < strhost.length(); i++)
        {
            if(strhost.charAt(i) =='.' || strhost.charAt(i)>='0' && strhost.charAt(i)<='9')
            {
                bIP= true;
            }
            else
            {
                bDNS = true;
                bIP = false;
                break;
            }
        }
        
        if(!bDNS)
            return strhost;
        
        // A failed lookup is only logged, so address stays null and the name is returned
        // unchanged; callers always get a string back.
        InetAddress[] address = null;          
        try
        {
             address = InetAddress.getAllByName(strhost);
        }catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        
        if(address == null)
            return strhost;
        
        String mostRightHost = null;
        // With a single result, its text form is taken whatever the address family.
        if(address.length == 1 )
        {
            mostRightHost = address[0].getHostAddress();
            if(mostRightHost != null)
                strhost = mostRightHost;
        }
        else
        {
            // With several results, the first one whose text is only digits and dots wins, so
            // forms holding other characters, such as IPv6 colons, are skipped. If none qualify,
            // bIP ends false and the original name is kept.
            bIP = false;

            for(int i = 0; i < address.length; i++)
            {
                mostRightHost = address[i].getHostAddress();
                
                if(mostRightHost == null)
                    continue;
                
                bIP = true;
                //check if the address is numeric
                for(int j = 0; j < mostRightHost.length(); j++)
                {
                    if (mostRightHost.charAt(j)=='.' || mostRightHost.charAt(j)>='0' && mostRightHost.charAt(j)<='9' )
                    {
                        bIP = true;
                    }
                    else 
                    {
                        bIP = false;
                        break;
                    }
                }
                
                if(bIP)
                {
                    break;
                }

            }
            
            if(mostRightHost != null && bIP)
                strhost = mostRightHost;            
        }
        
		return strhost;
	}
    
    /**
     * Unlike getURL, this uses Host as stored, without resolving it. DVRs query the given camera,
     * while other devices always ask for channel 0 and ignore ch.
     */
    public String getCameraInfoURL(int ch)
    {
    	String url = "";
    	if( IsDVR() )
    		url = String.format("http://%s:%s/control/httpapi?GetCameraInfo&Cam=%d", Host, Http, ch);
    	else
    		url = String.format("http://%s:%s/httpapi?GetVideoEncoderConfig&channel=0&master=true", Host, Http);
    	return url;
    }

    /**
     * The channel count comes from the model table entry for Model and is parsed as an integer, so
     * that entry must hold digits.
     */
    public int getCameraSize(Context context)
    {
    	ModelType_XMLFile mtx = ModelType_XMLFile.getInstance(context);
    	String channel = mtx.getModelTypeOf(mtx.getIndexOf(Model)).Channel;
    	return Integer.parseInt(channel);
    }
    
    /**
     * Returns one-based camera numbers as strings, keeping only those whose flag in cameralist is
     * set. When Cameralist is the localized total word or All, every channel up to the model's
     * channel count is tried, and channels past the end of the flag array are skipped.
     */
    public ArrayList<String> getCameraList(Context context, boolean[] cameralist)
    {
    	ArrayList<String> cameras = new ArrayList<String>();
    	String total = String.format(context.getResources().getString(R.string.compare_total));
    	
    	if( Cameralist.equals(total) || Cameralist.equals("All") )
    	{
    		//fill all camera number
        	ModelType_XMLFile mtx = ModelType_XMLFile.getInstance(context);
        	String channel = mtx.getModelTypeOf(mtx.getIndexOf(Model)).Channel;
    		int size = Integer.parseInt(channel);
    		for(int i=0; i<size; i++) {
    		    if ( i >= cameralist.length ) {
    		        continue;
    		    }
    			if ( cameralist[i] == false )
    				continue;
    			cameras.add( String.format("%d", i+1));
    		}
    	}
    	else 
    	{
    		// Otherwise each comma-separated token is matched against either the fixed word Camera
    		// or the localized camera word, and the text after that word is parsed as the number.
    		StringTokenizer token = new StringTokenizer(Cameralist, ",");
    		while( token.hasMoreElements() )
    		{
    			String camera = token.nextElement().toString();
    			String strCam = String.format(context.getResources().getString(R.string.compare_camera));
    			if( camera.indexOf("Camera") != -1 )
    			{
    				// Takes everything after the first six characters, so Camera3 gives 3 and
    				// checks cameralist[2]. Numbers outside 1..cameralist.length are dropped, and
    				// a non-numeric rest makes parseInt throw.
    				String id = camera.substring(6);
    				int idx = Integer.parseInt(id);
    				if(idx>=1 && idx<=cameralist.length)
    				{
        				if( cameralist[idx-1] )
        					cameras.add( String.format("%d", Integer.parseInt(id)) );
    				}
    			}
    			else if( camera.indexOf(strCam) != -1 )
    			{
    				String id = camera.substring(strCam.length()); //after Camera 
    				int idx = Integer.parseInt(id);
    				if(idx>=1 && idx<=cameralist.length)
    				{
    					if( cameralist[idx-1] )
    						cameras.add( String.format("%d", Integer.parseInt(id)) );
    				}
    			}
    		}
    	}
    	return cameras;
    }
    
	/**
	 * Rebuilds a DeviceInfo in exactly the order writeToParcel wrote it: eleven strings, then the
	 * camera name list, then the relay flag as 1 or 0. userGroup is not carried.
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR
		= new Parcelable.Creator<DeviceInfo>() 
	{
		public DeviceInfo createFromParcel(Parcel in) 
		{
			String name = in.readString();
			String type = in.readString();
			String model = in.readString();
			String host = in.readString();
			String http = in.readString();
			String rtsp = in.readString();
			String profile = in.readString();
			String cameralist = in.readString();
			String id = in.readString();
			String password = in.readString();
			String ptzspeed = in.readString();
			DeviceInfo info = new DeviceInfo(name, type, model, host, http, rtsp, profile, cameralist, id, password, ptzspeed);
			ArrayList<String> cameraNameList = new ArrayList<String>();
			in.readStringList(cameraNameList);
			info.setCameraNameList(cameraNameList);
			boolean enableRelay =  (in.readInt()==1) ? true : false;
			info.setEnableRelay(enableRelay);
			return info;
		}

		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Any field added here must be read at the same position in CREATOR, or every later value
	 * shifts.
	 */
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(Name);
		dest.writeString(Type);
		dest.writeString(Model);
		dest.writeString(Host);
		dest.writeString(Http);
		dest.writeString(Rtsp);
		dest.writeString(Profile);
		dest.writeString(Cameralist);
		dest.writeString(Id);
		dest.writeString(Password);
		dest.writeString(PTZSpeed);
		dest.writeStringList(this.cameraNameList);
		dest.writeInt(enableRelay ? 1 : 0);
	}

	/**
	 * The list reference itself is returned and stored, so changes the caller makes show up here.
	 */
	public ArrayList<String> getCameraNameList() {
		return cameraNameList;
	}

	public void setCameraNameList(ArrayList<String> cameraNameList) {
		this.cameraNameList = cameraNameList;
	}

	public boolean isEnableRelay() {
		return enableRelay;
	}

	public void setEnableRelay(boolean enableRelay) {
		this.enableRelay = enableRelay;
	}
	
	public boolean[] getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(boolean[] userGroup) {
		this.userGroup = userGroup;
	}
	
	/**
	 * These getters pass the field through %s, so a null field comes back as the text null rather
	 * than as null.
	 */
	public String getHost() {
		return String.format("%s", Host);
	}

	public String getHttp() {
		return String.format("%s", Http);
	}
	public String getId() {
		return String.format("%s", Id);
	}
	public String getPassword() {
		return String.format("%s", Password);
	}
}
