package com.lge.ipsolute;

import android.util.Base64;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OnVifClient4SoapProtocol implements OnVifClientInf
{
    public static final String SOAP_NAMESPACE = "http://tempuri.org/";

    /**
     * Status of the most recent operation, returned by getLastError. Every getSoapEnvelope call
     * resets it to ONVIF_OK, so after a sequence of calls it reflects only the last request plus
     * whatever the calling method set afterwards.
     */
    private int errorCode = 0;

    /**
     * Bounds are kept as the strings the device sent. setPTZConfiguration parses max with
     * Integer.parseInt and passes min through unparsed.
     */
    class IntRange {
        String min;
        String max;
    }
    /**
     * Speed ranges of the device's PTZ protocol. The constructor allocates all four ranges so
     * getPTZSupport can assign min and max straight into them.
     */
    class PTZProtocolInfo {
        public String name;

        public IntRange panSpeedRange;
        public IntRange tiltSpeedRange;
        public IntRange zoomSpeedRange;
        public IntRange focusSpeedRange;

        PTZProtocolInfo() {
            super();
            panSpeedRange = new IntRange();;
            tiltSpeedRange = new IntRange();;
            zoomSpeedRange = new IntRange();;
            focusSpeedRange = new IntRange();;
        }
    }

    /**
     * Null until getPTZSupport gets a Vector reply to GetPTZProtocolInfo, then replaced with a
     * fresh object on each such reply. setPTZConfiguration refuses to run while it is null.
     */
    public PTZProtocolInfo PTZProtocolInfo_T;

    public void init()
    {

    }

    /**
     * Returns the host as configured when it is made only of digits and dots. Otherwise it
     * resolves the name and picks one address, falling back to the original name whenever no
     * address is chosen. Because getSoapEnvelope calls this before every request, a name resolving
     * to several addresses costs a DNS lookup plus probe requests each time.
     */
    public String dnsToIP(DeviceInfo aDeviceInfo)
    {
        boolean isHostname = false;
        String hostName;
        hostName = aDeviceInfo.getHost();
        int i=0;
        // Any character other than '.' or '0'-'9' marks the host as a name, so a colon or a letter
        // sends it to DNS. An empty host never enters the loop and is returned unchanged.
        for(i=0;i<hostName.length();i++)
        {
            if( hostName.charAt(i) != '.' )
                if(  hostName.charAt(i) < '0' || hostName.charAt(i) > '9')
                {
                    isHostname = true;
                    break;
                }
        }

        if( isHostname == false ) {
            return hostName;
        }

        InetAddress[] allIP = null;
        try {
            // On UnknownHostException the stack trace is printed and allIP stays null, which the
            // check below turns into returning the original host name.
            allIP = InetAddress.getAllByName(hostName);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }

        int i2=0;

        String retHost = null;

        boolean isIPaddress = false;

        if(allIP == null || allIP.length==0) {
            return hostName;
        }
        else if( allIP.length==1 ) {            
            retHost = allIP[0].getHostAddress();
            if(retHost!=null)
                return retHost;        	
            else
            	return hostName;        	
        }
        else {
            // With several addresses, each one spelled only with digits and dots is probed with
            // GetDateTimeConfig, and the first that answers with result code "0" is returned.
            // Addresses containing other characters, such as IPv6 forms with ':', are skipped. For
            // a DVR no probe runs, isIPaddress stays false and the original name is returned.
            for(int i1=0;i1<allIP.length;i1++)
            {
                retHost = allIP[i1].getHostAddress();

                if(retHost==null)
                    continue;

                // only numeric addresses are checked against the device
                boolean isNumeric = true;
                for(i2=0;i2<retHost.length();i2++)
                {
                    if( retHost.charAt(i2) != '.' &&
                            (retHost.charAt(i2) < '0' || retHost.charAt(i2) > '9'))
                    {
                        isNumeric = false;
                        break;
                    }
                }
                if(isNumeric)
                {
                    if( aDeviceInfo.IsDVR() == false )
                        isIPaddress = isValidIPAddressIPC(aDeviceInfo, retHost);
                    if( isIPaddress == true )
                        break;
                }
            }/* for(int i1=0;i1<allIP.length;i1++) */

            // retHost still holds the last address tried when no probe succeeded, so isIPaddress
            // is the test that decides between the address and the name.
            if( retHost==null || isIPaddress==false )
                return hostName;
            else
                return retHost;
        }/* else */

    }

    /**
     * Probes one address by calling GetDateTimeConfig on it directly instead of through
     * getSoapEnvelope, which keeps dnsToIP from re-entering itself. Returns true only for a Vector
     * reply whose second element is "0". Any other reply, or any exception, gives false, and
     * errorCode is left untouched.
     */
    public boolean isValidIPAddressIPC(DeviceInfo aDeviceInfo, String aIPAddress)
    {
        boolean isValid = false;
        ArrayList<String> resultList = new ArrayList<String>();

        try
        {
            //SOAP Request
            SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "GetDateTimeConfig");
            final String url = "http://"+aIPAddress+":"+aDeviceInfo.Http+"/soap";
            final SoapSerializationEnvelope envelope;
            envelope = new SoapSerializationEnvelope(100);

            envelope.setOutputSoapObject(soapRequest);
            // Switches ksoap2 to its .NET-style encoding for the request body.
            envelope.dotNet = true;
            final HttpTransportSE ht = new HttpTransportSE(url);

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            // Credentials are joined as "Id:Password", taken as US-ASCII bytes and Base64 encoded.
            // Base64.DEFAULT ends the text with a newline, which trim() removes before it goes
            // into the header.
            final String authorization = Base64.encodeToString((aDeviceInfo.Id+":"+aDeviceInfo.Password).getBytes("US-ASCII"), Base64.DEFAULT);
            headerList.add(new HeaderProperty("Authorization", "Basic " + authorization.trim()));

            ht.call(SOAP_NAMESPACE+"GetDateTimeConfig", envelope, headerList);
            Object result = envelope.getResponse();

            // A Vector here means the body held more than one value. Its first element is the
            // payload and its second is the result code, where "0" means success.
            if( result.getClass() == Vector.class ) {
                Vector timeData = (Vector)result;

                SoapObject timeConfig = (SoapObject)timeData.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)timeData.get(1);

                if( resultCode.toString().equalsIgnoreCase("0") )
                {
                    isValid = true;
                }
                else Log.d("SOAP", "GetDateTimeConfig resultCode Error:" + resultCode.toString());
            }

        }
        catch(Exception ex)
        {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Resets errorCode, resolves the host, sends aSoapRequest with Basic auth and returns the
     * envelope so the caller can read getResponse(). Transport, encoding and SOAP errors propagate
     * as exceptions, and every caller catches them. The reset happens before the request, so
     * errorCode is ONVIF_OK even when this throws.
     */
    protected SoapSerializationEnvelope getSoapEnvelope(DeviceInfo aDeviceInfo, String aMethodName, SoapObject aSoapRequest) throws Exception
    {
        SoapSerializationEnvelope retEnv;

        errorCode = ONVIF_OK;

        String hostAddress = dnsToIP(aDeviceInfo);
        final String url = "http://"+hostAddress+":"+aDeviceInfo.Http+"/soap";

        retEnv = new SoapSerializationEnvelope(100);
        retEnv.setOutputSoapObject(aSoapRequest);
        retEnv.dotNet = true;

        HttpTransportSE ht = new HttpTransportSE(url);

        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
        final String authorization = Base64.encodeToString((aDeviceInfo.Id+":"+aDeviceInfo.Password).getBytes("US-ASCII"),Base64.DEFAULT);
        headerList.add(new HeaderProperty("Authorization", "Basic " + authorization.trim()));

        ht.call(SOAP_NAMESPACE+aMethodName, retEnv, headerList);

        return retEnv;
    }

    /**
     * Same flow as the SoapObject overload, except it builds the request itself. The request gets
     * a child named aMethodName in SOAP_NAMESPACE, plus each PropertyInfo in list order.
     */
    protected SoapSerializationEnvelope getSoapEnvelope(DeviceInfo aDeviceInfo, String aMethodName, ArrayList<PropertyInfo> aParamList) throws Exception
    {
        SoapSerializationEnvelope retEnv;

        errorCode = ONVIF_OK;

        String hostAddress = dnsToIP(aDeviceInfo);
        final String url = "http://"+hostAddress+":"+aDeviceInfo.Http+"/soap";

        SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, aMethodName);

        // A null list sends the method with no parameters.
        if( aParamList != null ) for( int i=0;i<aParamList.size();i++ ) {
            soapRequest.addProperty(aParamList.get(i));
        }

        retEnv = new SoapSerializationEnvelope(100);
        retEnv.setOutputSoapObject(soapRequest);
        retEnv.dotNet = true;

        HttpTransportSE ht = new HttpTransportSE(url);

        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
        final String authorization = Base64.encodeToString((aDeviceInfo.Id+":"+aDeviceInfo.Password).getBytes("US-ASCII"),Base64.DEFAULT);
        headerList.add(new HeaderProperty("Authorization", "Basic " + authorization.trim()));

        ht.call(SOAP_NAMESPACE+aMethodName, retEnv, headerList);

        return retEnv;
    }

    public boolean isValidIPAddressDVR(DeviceInfo aDeviceInfo, String aIPAddress)
    {
        return false;
    }

    public int getLastError()
    {
        return errorCode;
    }

    public ArrayList<String> getDeviceInformation(DeviceInfo aDeviceInfo)
    {
        return null;
    }

    /**
     * Fetches the video encoder settings of one channel as "key:value" strings in the order of the
     * key array, for example "frameRate:30". Returns null with ONVIF_ERROR_ETC on any exception,
     * and an empty list when the reply is not a Vector. Entries are collected whatever the result
     * code says.
     */
    public ArrayList<String> getCameraInfo(DeviceInfo aDeviceInfo, int channel)
    {
        Log.d("SOAP", "getCameraInfo called");
        PropertyInfo channelInfo = new PropertyInfo();
        channelInfo.setName("channel");
        // Callers pass a zero-based channel and the device expects one-based, so channel 0 is sent
        // as 1.
        channelInfo.setValue((channel+1));
        channelInfo.setType(int.class);

        PropertyInfo masterInfo = new PropertyInfo();
        masterInfo.setName("Master");
        // True when the profile string contains "Master" anywhere, matched case-sensitively.
        masterInfo.setValue(aDeviceInfo.Profile.indexOf("Master")>=0?true:false);
        masterInfo.setType(Boolean.class);

        ArrayList<PropertyInfo> paramList = new ArrayList<PropertyInfo>();
        paramList.add(channelInfo);
        paramList.add(masterInfo);

        ArrayList<String> resultList = new ArrayList<String>();

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetVideoEncoderConfig", paramList);

            // The order here fixes the order of the returned list.
            String key[] = {
                    "enable"
                    , "videoCodec"
                    , "resolutionType"
                    , "frameRate"
                    , "bitRateType"
                    , "qualityType"
                    , "bitRate"
                    , "gopSize"
                    , "deinterlacing"
            };
            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector videoEncoderConfig = (Vector)result;

                SoapObject config = (SoapObject)videoEncoderConfig.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)videoEncoderConfig.get(1);

                for( int i=0;i<key.length;i++ ) {
                    // ksoap2 throws for a property name that is not present, and a null value
                    // fails on toString. Either lands in the catch below, so one missing key makes
                    // the whole call return null.
                    String data = config.getProperty(key[i]).toString();
                    resultList.add(key[i]+":"+data);
                    Log.d("SOAP", key[i]+":"+data);
                }
            }
            else if( result.getClass() == SoapPrimitive.class )
            {
                errorCode = ONVIF_ERROR_ETC;
                Log.d("SOAP", "GetVideoEncoderConfig Error:"+((SoapPrimitive)result).toString());
            }
            else if( result.getClass() == SoapFault.class )
            {
                errorCode = ONVIF_ERROR_ETC;
            }
        } catch (Exception e) {
            Log.d("SOAP", e.getLocalizedMessage());
            errorCode = ONVIF_ERROR_ETC;
            return null;
        }

        return resultList;
    }

    /**
     * Same request shape as getCameraInfo, but for GetVideoSourceConfig. Unlike getCameraInfo, an
     * exception does not return null. The list comes back holding whatever entries were added
     * before the failure, possibly none.
     */
    public ArrayList<String> getCamVideoSourceConfig(DeviceInfo aDeviceInfo, int channel)
    {
        Log.d("SOAP", "getCamVideoSourceConfig called");
        PropertyInfo channelInfo = new PropertyInfo();
        channelInfo.setName("channel");
        channelInfo.setValue((channel+1));
        channelInfo.setType(int.class);

        PropertyInfo masterInfo = new PropertyInfo();
        masterInfo.setName("Master");
        masterInfo.setValue(aDeviceInfo.Profile.indexOf("Master")>=0?true:false);
        masterInfo.setType(Boolean.class);

        ArrayList<PropertyInfo> paramList = new ArrayList<PropertyInfo>();
        paramList.add(channelInfo);
        paramList.add(masterInfo);

        ArrayList<String> resultList = new ArrayList<String>();

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetVideoSourceConfig", paramList);

            String key[] = {
                    "enable"
                    , "contrast"
                    , "hue"
                    , "brightness"
                    , "sharpness"
                    , "videoStandard"
                    , "captureMode"
                    , "sensorFramerate"
            };
            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector cameraConfig = (Vector)result;

                SoapObject config = (SoapObject)cameraConfig.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)cameraConfig.get(1);

                for( int i=0;i<key.length;i++ ) {
                    String data = config.getProperty(key[i]).toString();
                    resultList.add(key[i]+":"+data);
                    Log.d("SOAP", key[i]+":"+data);
                }

            }
            else if( result.getClass() == SoapPrimitive.class )
            {
                errorCode = ONVIF_ERROR_ETC;
                Log.d("SOAP", "GetVideoEncoderConfig Error:"+((SoapPrimitive)result).toString());
            }
            else if( result.getClass() == SoapFault.class )
            {
                errorCode = ONVIF_ERROR_ETC;
            }
        } catch (Exception e) {
            Log.d("SOAP", e.getLocalizedMessage());
            errorCode = ONVIF_ERROR_ETC;
        }

        return resultList;
    }

    /**
     * Sends only the one-based channel, with no Master flag. Returns the three audio keys as
     * "key:value", or null on any exception.
     */
    public ArrayList<String> getCamAudioConfig(DeviceInfo aDeviceInfo, int channel)
    {
        Log.d("SOAP", "getCamAudioConfig called");
        PropertyInfo channelInfo = new PropertyInfo();
        channelInfo.setName("channel");
        channelInfo.setValue((channel+1));
        channelInfo.setType(int.class);

        ArrayList<PropertyInfo> paramList = new ArrayList<PropertyInfo>();
        paramList.add(channelInfo);

        ArrayList<String> resultList = new ArrayList<String>();

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetAudioConfig", paramList);

            String key[] = {
                    "enableAudioIn"
                    , "audioInCodec"
                    , "enableAudioOut"
            };
            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector cameraConfig = (Vector)result;

                SoapObject config = (SoapObject)cameraConfig.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)cameraConfig.get(1);

                for( int i=0;i<key.length;i++ ) {
                    String data = config.getProperty(key[i]).toString();
                    resultList.add(key[i]+":"+data);
                    Log.d("SOAP", key[i]+":"+data);
                }
            }
            else if( result.getClass() == SoapPrimitive.class )
            {
                errorCode = ONVIF_ERROR_ETC;
                Log.d("SOAP", "GetAudioConfig Error:"+((SoapPrimitive)result).toString());
            }
            else if( result.getClass() == SoapFault.class )
            {
                errorCode = ONVIF_ERROR_ETC;
            }
        } catch (Exception e) {
            Log.d("SOAP", e.getLocalizedMessage());
            errorCode = ONVIF_ERROR_ETC;
            return null;
        }

        return resultList;
    }

    public String getAudioOutInfo(DeviceInfo aDeviceInfo)
    {
        return null;
    }

    /**
     * GetSpecProfile takes no parameters and replies with a list of key/value pairs. Each pair
     * becomes "key:value" only when the result code is "0". The method never returns null: a
     * failed call gives an empty list, or the entries gathered before an exception.
     */
    public ArrayList<String> getCamSpecProfile(DeviceInfo aDeviceInfo)
    {
        Log.d("SOAP", "getCamSpecProfile called");
        ArrayList<String> resultList=new ArrayList<String>();

        try
        {
            SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "GetSpecProfile");

            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetSpecProfile", soapRequest);

            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector specData = (Vector)result;

                SoapObject specProfile = (SoapObject)specData.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)specData.get(1);

                if( resultCode.toString().equalsIgnoreCase("0") )
                {
                    for( int i=0;i<specProfile.getPropertyCount();i++ ) {
                        SoapObject tempData = (SoapObject)specProfile.getProperty(i);
                        resultList.add(tempData.getProperty("key").toString()+":"+tempData.getProperty("value").toString());
                        Log.d("SOAP", tempData.getProperty("key").toString()+":"+tempData.getProperty("value").toString());
                    }
                }
                else
                {
                    Log.d("SOAP", "getCamSpecProfile resultCode Error:"+resultCode.toString());
                }
            }
            else if( result.getClass() == SoapPrimitive.class )
            {
                errorCode = ONVIF_ERROR_ETC;
                Log.d("SOAP", "GetCamSpecProfile Error:"+((SoapPrimitive)result).toString());
            }
            else if( result.getClass() == SoapFault.class )
            {
                errorCode = ONVIF_ERROR_ETC;
            }
        } catch (Exception e) {
            Log.d("SOAP", e.getMessage());
            errorCode = ONVIF_ERROR_ETC;
            return resultList;
        }

        return resultList;
    }

    public int getDVRSupportProtocol(DeviceInfo aDeviceInfo)
    {
        return 0;
    }

    public int getDVRCameraCount(DeviceInfo aDeviceInfo)
    {
        return 0;
    }

    public ArrayList<String> getCameraList(DeviceInfo aDeviceInfo, int aVideoIn)
    {
        return null;
    }

    public String getTimetable(DeviceInfo aDeviceInfo, int aYear, int aMonth, int aDay, int aHour, int aChannel)
    {
        return null;
    }

    public String getRecordedList(DeviceInfo aDeviceInfo, int aYear, int aMonth)
    {
        return null;
    }

    public ArrayList<VideoItem> getVideoList(DeviceInfo aDeviceInfo, int aYear, int aMonth, int aDay, int aHour, int aChannel)
    {
        return null;
    }

    /**
     * Scans the spec profile for the first pair whose key equals "MaxRelayInput", ignoring case,
     * and returns its value parsed as an int. Returns 0 if the key is absent, the code is not "0",
     * the reply is not a Vector or any exception occurs, including an unparsable value. errorCode
     * is not set here, so after a request it keeps the ONVIF_OK from getSoapEnvelope.
     * isEnableRelay treats 0 or less as no relay.
     */
    public int getRelayNumber(DeviceInfo aDeviceInfo)
    {
        Log.d("SOAP", "getRelayNumber called");

        try
        {
            SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "GetSpecProfile");

            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetSpecProfile", soapRequest);

            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector specData = (Vector)result;

                SoapObject specProfile = (SoapObject)specData.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)specData.get(1);

                if( resultCode.toString().equalsIgnoreCase("0") )
                {
                    for( int i=0;i<specProfile.getPropertyCount();i++ ) {
                        SoapObject tempData = (SoapObject)specProfile.getProperty(i);
                        Log.d("SOAP", tempData.toString());
                        if( tempData.getProperty("key").toString().equalsIgnoreCase("MaxRelayInput") )
                        {
                            Log.d("SOAP", "MaxRelayInput:"+tempData.getProperty("value").toString());
                            return Integer.parseInt(tempData.getProperty("value").toString());
                        }
                    }
                }
                else
                {
                    Log.d("SOAP", "getRelayNumber resultCode Error:"+resultCode.toString());
                }
            }
        } catch (Exception e) {
            Log.d("SOAP", e.getMessage());
        }
        return 0;
    }

    /**
     * Same scan as getRelayNumber but for the key "IRControlSupport", returning its parsed value,
     * or 0 on every failure path.
     */
    public int getLEDSupport(DeviceInfo aDeviceInfo)
    {
        Log.d("SOAP", "getLEDSupport called");
        try
        {
            SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "GetSpecProfile");

            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetSpecProfile", soapRequest);

            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector specData = (Vector)result;

                SoapObject specProfile = (SoapObject)specData.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)specData.get(1);

                if( resultCode.toString().equalsIgnoreCase("0") )
                {
                    for( int i=0;i<specProfile.getPropertyCount();i++ ) {
                        SoapObject tempData = (SoapObject)specProfile.getProperty(i);
                        Log.d("SOAP", tempData.toString());
                        if( tempData.getProperty("key").toString().equalsIgnoreCase("IRControlSupport") )
                        {
                            Log.d("SOAP", "IRControlSupport:"+tempData.getProperty("value").toString());
                            return Integer.parseInt(tempData.getProperty("value").toString());
                        }
                    }
                }
                else
                {
                    Log.d("SOAP", "getLEDSupport resultCode Error:"+resultCode.toString());
                }
            }
        } catch (Exception e) {
            Log.d("SOAP", e.getMessage());
            return 0;
        }
        return 0;
    }

    public ArrayList<String> getRelayInfo4DVR(DeviceInfo aDeviceInfo)
    {
        return null;
    }

    /**
     * No request is sent; the error code is set and null returned.
     */
    public ArrayList<String> getRelayInfo4IpCam(DeviceInfo aDeviceInfo)
    {
        Log.d("SOAP", "getRelayInfo4IpCam called");
        errorCode = ONVIF_ERROR_ETC;
        return null;
    }

    /**
     * Sends RunRelay with aChannel exactly as given, not shifted by one as the channel methods
     * above are, together with the on/off flag. The reply is cast straight to a Vector of
     * description and code. A non-"0" code and any exception, a cast failure included, are only
     * logged, and this method never sets errorCode.
     */
    public void setRelayInfo(DeviceInfo aDeviceInfo, int aChannel, boolean aValue)
    {
        SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "RunRelay");
        soapRequest.addProperty("relayChannel", aChannel);
        soapRequest.addProperty("enableRun", aValue);

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "RunRelay", soapRequest);

            Vector relayConfig = (Vector)soapEnv.getResponse();
            SoapPrimitive result = (SoapPrimitive)relayConfig.get(0);
            SoapPrimitive resultCode = (SoapPrimitive)relayConfig.get(1);
            if( resultCode.toString().equalsIgnoreCase("0") == false  )
            {
                Log.d("SOAP", "SetRelayInfo Failed:"+resultCode.toString()+"-"+result.toString());
            }
        } catch (Exception e) {
            Log.d("SOAP", "setRelayError:"+e.getLocalizedMessage());
            return;
        }
    }

    /**
     * aCategory picks a row: 0 move, 1 zoom, 2 focus. aDirection picks an entry in that row, and
     * index 0 is always stop. The indices are used before the try block, so out-of-range values
     * throw to the caller. For example, category 0 with direction 2 sends ControlPTZ with key
     * "move" and value "right", and category 1 with direction 1 sends key "zoom" and value "1".
     */
    public void controlPTZ(DeviceInfo aDeviceInfo, int aCategory, int aDirection, int aSlot, String aUsername)
    {

        SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "ControlPTZ");
        // Both request objects are built, but only the one matching the stop test is filled and
        // sent.
        SoapObject soapRequest4Stop = new SoapObject(SOAP_NAMESPACE,"Stop");

        PropertyInfo channelInfo = new PropertyInfo();
        channelInfo.setName("channel");
        channelInfo.setValue((aSlot+1));
        channelInfo.setType(int.class);

        String category[] = {
                "move"
                , "zoom"
                , "focus"
        };

        String direction[][] = {
                { "stop", "left", "right", "up", "down" }
                , { "stop", "1", "-1" }
                , { "stop", "1", "-1" }
        };

        Log.d("SOAP", "controlPTZ:"+category[aCategory]+direction[aCategory][aDirection]);

        // A stop lists the axes to halt with empty values. Move halts both pan and tilt, zoom
        // halts zoom, and any other category halts focus.
        if( direction[aCategory][aDirection].equalsIgnoreCase("stop") )
        {
            SoapObject param1 = new SoapObject(SOAP_NAMESPACE, "Parameter_T");
            SoapObject param2 = new SoapObject(SOAP_NAMESPACE, "Parameter_T");
            SoapObject arrayParam = new SoapObject(SOAP_NAMESPACE, "ArrayOfParameter_T");
            if( category[aCategory].equalsIgnoreCase("move") ) {
                param1.addProperty("key","pan");
                param1.addProperty("value","");
                param2.addProperty("key","tilt");
                param2.addProperty("value","");
                arrayParam.addSoapObject(param1);
                arrayParam.addSoapObject(param2);
            }
            else if( category[aCategory].equalsIgnoreCase("zoom") ) {
                param1.addProperty("key","zoom");
                param1.addProperty("value","");
                arrayParam.addSoapObject(param1);
            }
            else {
                param1.addProperty("key","focus");
                param1.addProperty("value","");
                arrayParam.addSoapObject(param1);
            }

            PropertyInfo paramInfo = new PropertyInfo();
            paramInfo.setName("param");
            paramInfo.setValue(arrayParam);
            paramInfo.setType(SoapObject.class);

            soapRequest4Stop.addProperty(channelInfo);
            soapRequest4Stop.addProperty(paramInfo);
        }
        else {
            SoapObject param1 = new SoapObject(SOAP_NAMESPACE, "Parameter_T");
            param1.addProperty("key",category[aCategory]);
            param1.addProperty("value",direction[aCategory][aDirection]);
            SoapObject arrayParam = new SoapObject(SOAP_NAMESPACE, "ArrayOfParameter_T");
            arrayParam.addSoapObject(param1);

            PropertyInfo paramInfo = new PropertyInfo();
            paramInfo.setName("param");
            paramInfo.setValue(arrayParam);
            paramInfo.setType(SoapObject.class);

            soapRequest.addProperty(channelInfo);
            soapRequest.addProperty(paramInfo);
            Log.d("stop","stop: " + paramInfo);
        }


        try
        {
            SoapPrimitive ptzResult;
            // The same stop test picks both the request object and the SOAPAction, so the two must
            // stay in step.
            if( direction[aCategory][aDirection].equalsIgnoreCase("stop"))
            {
                SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "Stop", soapRequest4Stop);
                // The reply is expected as a single primitive. Any other shape throws a
                // ClassCastException, which the catch turns into ONVIF_ERROR_ETC.
                ptzResult = (SoapPrimitive)soapEnv.getResponse();
            }
            else
            {
                SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "ControlPTZ", soapRequest);
                ptzResult = (SoapPrimitive)soapEnv.getResponse();
            }

            Log.d("SOAP","ControPTZ Result:"+ptzResult.toString());

        } catch (Exception e) {
            // On success errorCode keeps the ONVIF_OK that getSoapEnvelope set.
            errorCode = ONVIF_ERROR_ETC;
        }
    }

    /**
     * Returns true without contacting the device; stopPtz below does the same.
     */
    public boolean startPtz(DeviceInfo aDeviceInfo, int aChannel)
    {
        return true;
    }

    public boolean stopPtz(DeviceInfo aDeviceInfo, int aChannel)
    {
        return true;
    }

    /**
     * aValue acts as a percentage of each axis's maximum speed, computed with integer division. If
     * the result is 0 or less, the range's min string is sent instead. With a max of "8", aValue
     * 50 gives 4 and aValue 10 gives 0, so min is used. The parsing happens outside the try, so a
     * max that is null or not numeric throws to the caller.
     */
    public void setPTZConfiguration(DeviceInfo aDeviceInfo, int aValue, int aChannel)
    {
        SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "SetPTZConfiguration");

        PropertyInfo channelInfo = new PropertyInfo();
        channelInfo.setName("channel");
        channelInfo.setValue((aChannel+1));
        channelInfo.setType(int.class);

        // The ranges only exist after getPTZSupport has loaded them; without them no request is
        // sent.
        if( PTZProtocolInfo_T == null )
        {
            errorCode = ONVIF_ERROR_ETC;
            return;
        }

        String szLevel = "";

        Log.d("SOAP","SetPTZConfiguration:"+aValue);
        //Pan
        int nPan = Integer.parseInt(PTZProtocolInfo_T.panSpeedRange.max) * aValue / 100;
        szLevel = nPan>0?Integer.toString(nPan):PTZProtocolInfo_T.panSpeedRange.min;
        SoapObject param1 = new SoapObject(SOAP_NAMESPACE, "Parameter_T");
        param1.addProperty("key","panSpeed");
        param1.addProperty("value",szLevel);

        //Tilt
        SoapObject param2 = new SoapObject(SOAP_NAMESPACE, "Parameter_T");
        param2.addProperty("key","tiltSpeed");
        int nTilt = Integer.parseInt(PTZProtocolInfo_T.tiltSpeedRange.max) * aValue / 100;
        // Tilt follows the same percentage-or-min rule but is added inline.
        param2.addProperty("value",nTilt>0?Integer.toString(nTilt):PTZProtocolInfo_T.tiltSpeedRange.min);

        //Zoom
        int nZoom = Integer.parseInt(PTZProtocolInfo_T.zoomSpeedRange.max) * aValue / 100;
        szLevel = nZoom>0?Integer.toString(nZoom):PTZProtocolInfo_T.zoomSpeedRange.min;
        SoapObject param3 = new SoapObject(SOAP_NAMESPACE, "Parameter_T");
        param3.addProperty("key","zoomSpeed");
        param3.addProperty("value",szLevel);

        //Focus
        int nFocus = Integer.parseInt(PTZProtocolInfo_T.focusSpeedRange.max) * aValue / 100;
        szLevel = nFocus>0?Integer.toString(nFocus):PTZProtocolInfo_T.focusSpeedRange.min;
        SoapObject param4 = new SoapObject(SOAP_NAMESPACE, "Parameter_T");
        param4.addProperty("key","focusSpeed");
        param4.addProperty("value",szLevel);


        // All four axis speeds go in one parameter array, in pan, tilt, zoom, focus order.
        SoapObject arrayParam = new SoapObject(SOAP_NAMESPACE, "ArrayOfParameter_T");
        arrayParam.addSoapObject(param1);
        arrayParam.addSoapObject(param2);
        arrayParam.addSoapObject(param3);
        arrayParam.addSoapObject(param4);

        PropertyInfo paramInfo = new PropertyInfo();
        paramInfo.setName("param");
        paramInfo.setValue(arrayParam);
        paramInfo.setType(SoapObject.class);

        soapRequest.addProperty(channelInfo);
        soapRequest.addProperty(paramInfo);

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "SetPTZConfiguration", soapRequest);
            SoapPrimitive ptzResult = (SoapPrimitive)soapEnv.getResponse();
            Log.d("SOAP","SetPTZConfiguration Result:"+ptzResult.toString());
        } catch (Exception e) {
            errorCode = ONVIF_ERROR_ETC;
            Log.d("SOAP", e.getLocalizedMessage());
        }
    }

    public ArrayList<String> getRecordedDay(DeviceInfo aDeviceInfo, int aYear, int aMonth)
    {
        return null;
    }

    public ArrayList<String> getRecordingTime(DeviceInfo aDeviceInfo, int aChannel, int aYear, int aMonth, int aDay, int aHour, int aMin, int aSec,
            int aEndYear, int aEndMonth, int aEndDay, int aEndHour, int aEndMin, int aEndSec)
    {
        return null;
    }

    /**
     * Asks the device for the caller's user level. The reply is expected as a Vector of level
     * string and result code, and the level is returned when neither error rule below matches. Any
     * other reply shape, or any exception, gives null with ONVIF_ERROR_ETC.
     */
    public String getUserLevelForIpCam(DeviceInfo aDeviceInfo)
    {
        ArrayList<PropertyInfo> paramList = new ArrayList<PropertyInfo>();

        PropertyInfo ipAddressInfo = new PropertyInfo();
        ipAddressInfo.setName("ipAddress");
        ipAddressInfo.setValue("?");
        ipAddressInfo.setType(String.class);

        paramList.add(ipAddressInfo);

        String retValue = null;

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetUserLevel", paramList);

            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector userdata = (Vector)result;

                SoapPrimitive isFullAdmin = (SoapPrimitive)userdata.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)userdata.get(1);

                retValue = isFullAdmin.toString();
                Log.d("SOAP", retValue);
                // The IP-filter rule must run first, because a level containing "-1" would also
                // satisfy the wrong-credentials rule. A level of "-1" with a code starting "1010"
                // means IP filter. A level of "-1" with code "1002" means wrong ID or password, as
                // does any level with a code containing "1002", "1003" or "1004".
                if( retValue.indexOf("-1")>=0 && resultCode.toString().indexOf("1010")==0 )
                {
                    errorCode = ONVIF_ERROR_IPFILTER;
                    retValue = null;
                }
                else if( retValue.indexOf("-1")>=0 || resultCode.toString().indexOf("1002")>=0 || resultCode.toString().indexOf("1003")>=0 || resultCode.toString().indexOf("1004")>=0 )
                {
                    errorCode = ONVIF_ERROR_WRONG_IDPW;
                    retValue = null;
                }
                else
                {
                    errorCode = ONVIF_OK;
                }
            }
            else
            {
                errorCode = ONVIF_ERROR_ETC;
                Log.d("SOAP", "SOAP Fault");
            }
        }
        catch(Exception ex)
        {
            errorCode = ONVIF_ERROR_ETC;
        }

        return retValue;
    }

    public int getUserLevel4Dvr()
    {
        return 0;
    }

    public boolean[] getUserGroup4Dvr(DeviceInfo aDeviceInfo)
    {
        return null;
    }

    public boolean[] getUserGroup4Dvr2(DeviceInfo aDeviceInfo)
    {
        return null;
    }

    public boolean getUserGroup4DvrWithPtz(DeviceInfo aDeviceInfo)
    {
        return false;
    }

    /**
     * Sends UpdateUser with a nested "user" object holding the current Id, the new password
     * aPassword and the fixed level "USER_ADMIN". The request authenticates with the credentials
     * already in aDeviceInfo, and this method does not modify aDeviceInfo.Password. A non-"0" code
     * is only logged and leaves errorCode at ONVIF_OK. A non-Vector reply or an exception sets
     * ONVIF_ERROR_ETC.
     */
    public void updateUser(DeviceInfo aDeviceInfo, String aPassword)
    {
        SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "UpdateUser");
        PropertyInfo userIdInfo =  new PropertyInfo();
        userIdInfo.setName("userID");
        userIdInfo.setValue(aDeviceInfo.Id);
        userIdInfo.setType(String.class);

        PropertyInfo userPasswordInfo =  new PropertyInfo();
        userPasswordInfo.setName("password");
        userPasswordInfo.setValue(aPassword);
        userPasswordInfo.setType(String.class);

        PropertyInfo userLevelInfo = new PropertyInfo();
        userLevelInfo.setName("userLevel");
        userLevelInfo.setValue("USER_ADMIN");
        userLevelInfo.setType(String.class);

        SoapObject paramInfo = new SoapObject(SOAP_NAMESPACE, "user");

        paramInfo.addProperty(userIdInfo);
        paramInfo.addProperty(userPasswordInfo);
        paramInfo.addProperty(userLevelInfo);

        soapRequest.addSoapObject(paramInfo);

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "UpdateUser", soapRequest);

            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector userdata = (Vector)result;

                SoapPrimitive resultDesc = (SoapPrimitive)userdata.get(0);
                SoapPrimitive resultCode = (SoapPrimitive)userdata.get(1);

                if( resultCode.toString().equalsIgnoreCase("0") == false )
                {
                    Log.d("SOAP", "UpdateUser Failed:"+resultCode.toString()+"("+resultDesc.toString()+")");
                }
            }
            else
            {
                errorCode = ONVIF_ERROR_ETC;
                Log.d("SOAP", "SOAP Fault");
            }
        }
        catch(Exception ex)
        {
            errorCode = ONVIF_ERROR_ETC;
            Log.d("SOAP", ex.getMessage());
        }

    }

    public ArrayList<String> monitor(DeviceInfo aDeviceInfo)
    {
        return null;
    }

    public void forceClose()
    {

    }

    /**
     * Reports the alarm as switchable and clears the error without any request.
     */
    public boolean getEnableAlarmOff(DeviceInfo aDeviceInfo)
    {
        errorCode = ONVIF_OK;
        return true;
    }

    /**
     * Runs in two phases. GetPTZConfiguration decides the returned flag, and then GetPTZProtocol
     * and GetPTZProtocolInfo load the speed ranges into PTZProtocolInfo_T for setPTZConfiguration.
     * An exception in the first phase returns false at once. A non-Vector reply in that phase sets
     * false but still lets the second phase run. Errors in the second phase are logged only and do
     * not change the returned flag.
     */
    public boolean getPTZSupport(DeviceInfo aDeviceInfo, int aChannel)
    {
        boolean supportPTZ = true;

        ArrayList<PropertyInfo> paramList = new ArrayList<PropertyInfo>();

        PropertyInfo channelInfo = new PropertyInfo();
        channelInfo.setName("channel");
        channelInfo.setValue((aChannel+1));
        channelInfo.setType(int.class);

        paramList.add(channelInfo);

        try
        {
            SoapSerializationEnvelope soapEnv = getSoapEnvelope(aDeviceInfo, "GetPTZConfiguration", paramList);

            Object result = soapEnv.getResponse();

            if( result.getClass() == Vector.class )
            {
                Vector ptzConfigure = (Vector)result;

                SoapObject ptzConfigParams = (SoapObject)ptzConfigure.get(0);

                // Every pair is logged, but only the first pair takes part in the decision below.
                // An empty list makes getProperty(0) throw, which returns false.
                for( int i=0;i<ptzConfigParams.getPropertyCount();i++ ) {
                    SoapObject tempData = (SoapObject)ptzConfigParams.getProperty(i);
                    Log.d("SOAP", "[PTZConfigure] Key:"+tempData.getProperty("key").toString() + " Value:"+tempData.getProperty("value").toString());
                }

                SoapObject ptzConfigure2 = (SoapObject)ptzConfigParams.getProperty(0);

                // Support is off when the first pair has key "USAGE" and value "OFF", or when its
                // value is "NO" whatever the key. All comparisons ignore case.
                if( (ptzConfigure2.getProperty("key").toString().equalsIgnoreCase("USAGE")
                        && ptzConfigure2.getProperty("value").toString().equalsIgnoreCase("OFF") ) ||
                        ptzConfigure2.getProperty("value").toString().equalsIgnoreCase("NO") )
                    supportPTZ = false;
            }
            else
            {
                supportPTZ = false;
            }
        } catch (Exception e) {
            supportPTZ = false;
            Log.d("SOAP", e.getLocalizedMessage());
            return supportPTZ;
        }

        try
        {
            // Reuses the channel parameter list from the first phase.
            Object result = getSoapEnvelope(aDeviceInfo, "GetPTZProtocol", paramList).getResponse();

            String ptzProtocol = null;

            if( result.getClass() == Vector.class )
            {
                // If the reply is not a Vector, ptzProtocol stays null and is still sent as
                // protocolName.
                ptzProtocol = ((Vector)result).get(0).toString();
            }
            
            ArrayList<PropertyInfo> paramList2 = new ArrayList<PropertyInfo>();

            PropertyInfo protocolNameInfo = new PropertyInfo();
            protocolNameInfo.setName("protocolName");
            protocolNameInfo.setValue((ptzProtocol));
            protocolNameInfo.setType(String.class);

            paramList2.add(protocolNameInfo);
            
            result = getSoapEnvelope(aDeviceInfo, "GetPTZProtocolInfo", paramList2).getResponse();
            
            if( result.getClass() == Vector.class )
            {
                Vector ptzProtocolInfo = (Vector)result;

                SoapObject ptzProtocolInfo_T = (SoapObject)ptzProtocolInfo.get(0);

                // The new object is stored before its ranges are read. A missing property throws
                // midway and leaves the later ranges with null min and max inside the stored
                // object.
                PTZProtocolInfo_T = new PTZProtocolInfo();
                PTZProtocolInfo_T.name = ptzProtocolInfo_T.getProperty("name").toString();

                SoapObject temp = (SoapObject)ptzProtocolInfo_T.getProperty("panSpeedRange");
                PTZProtocolInfo_T.panSpeedRange.min = temp.getProperty("min").toString();
                PTZProtocolInfo_T.panSpeedRange.max = temp.getProperty("max").toString();

                temp = (SoapObject)ptzProtocolInfo_T.getProperty("tiltSpeedRange");
                PTZProtocolInfo_T.tiltSpeedRange.min = temp.getProperty("min").toString();
                PTZProtocolInfo_T.tiltSpeedRange.max = temp.getProperty("max").toString();

                temp = (SoapObject)ptzProtocolInfo_T.getProperty("zoomSpeedRange");
                PTZProtocolInfo_T.zoomSpeedRange.min = temp.getProperty("min").toString();
                PTZProtocolInfo_T.zoomSpeedRange.max = temp.getProperty("max").toString();

                temp = (SoapObject)ptzProtocolInfo_T.getProperty("focusSpeedRange");
                PTZProtocolInfo_T.focusSpeedRange.min = temp.getProperty("min").toString();
                PTZProtocolInfo_T.focusSpeedRange.max = temp.getProperty("max").toString();
            }
        } catch (Exception e) {
            Log.d("SOAP", e.getLocalizedMessage());
        }

        return supportPTZ;
    }

    /**
     * Returns true only when the user level contains "USER_ADMIN" or "USER_POWER" and the device
     * reports at least one relay input. That takes a GetUserLevel request and then a
     * GetSpecProfile request, in that order. On a false result errorCode is whatever the last of
     * those calls left.
     */
    public boolean isEnableRelay(DeviceInfo aDeviceInfo)
    {
        String userLevel = null;
        if( (userLevel=getUserLevelForIpCam(aDeviceInfo)) == null ) return false;

        if( userLevel.indexOf("USER_ADMIN") < 0 && userLevel.indexOf("USER_POWER") < 0 ) return false;

        int relayNum = getRelayNumber(aDeviceInfo);

        if( relayNum <= 0 ) return false;

        // Both lookups succeeded, so the status is set to OK explicitly before reporting that
        // relays are usable.
        errorCode = ONVIF_OK;

        return true;
    }
}
