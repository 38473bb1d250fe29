/*
 * Converts numbers to and from little-endian byte arrays, least significant byte first. The
 * writers shift the value right eight bits per byte and keep the low byte. The readers mask each
 * byte with 0xFF before shifting it back, so 0x80 adds 128 instead of sign-extending. The readers
 * need enough bytes from start; otherwise ArrayIndexOutOfBoundsException is raised.
 */
package com.lge.ipsolute;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class LittleEndianUtils {
   
    public static final byte[] shortToByte(short n)
    {
        byte[] data = new byte[2];

        for(int i=0;i<2;i++)
        {
            // 0x1234 becomes {0x34, 0x12}.
            data[i] = (byte)((n >> (i*8)) & 0xFF);
        }
        return data;
    }

    public static final byte[] intToByte(int n)
    {
        byte[] data = new byte[4];

        for(int i=0;i<4;i++)
        {
            data[i] = (byte)((n >> (i*8)) & 0xFF);
        }
        return data;
    }

    /**
     * Keeps only the low two bytes: 70000 (0x11170) gives {0x70, 0x11}, dropping the 0x1 above
     * them.
     */
    public static final byte[] intToByte2(int n) // for 2byte
    {
        byte[] data = new byte[2];

        for(int i=0;i<2;i++)
        {
            data[i] = (byte)((n >> (i*8)) & 0xFF);
        }
        return data;
    }

    public static final byte[] longToByte(long n)
    {
        byte[] data = new byte[8];

        for(int i=0;i<8;i++)
        {
            data[i] = (byte)((n >> (i*8)) & 0xFF);
        }
        return data;
    }

    public static final byte[] doubleToByte(double d)
    {
        // The double's IEEE 754 bits are written as a long, eight bytes.
        return longToByte(Double.doubleToLongBits(d));
    }

    public static final short byteToShort(byte[] data)
    {
        return byteToShort(data,0);
    }

    public static final short byteToShort(byte[] data, int start)
    {
        // {0xFF, 0xFF} yields (short) 0xFFFF, which is -1.
        return (short)( ((data[start+1] & 0xFF) << 8)  |
                         (data[start+0] & 0xFF)  );
    }

    public static final int byte1ToInt(byte[] data, int start)
    {
        return  (data[start+0] & 0xFF);
    }

    public static final int byte2ToInt(byte[] data, int start) // for short to int
    {
    	// Same bytes as byteToShort but not narrowed to short, so {0xFF, 0xFF} gives 65535.
    	return ((data[start+1] & 0xFF)<< 8) | (data[start+0] & 0xFF);
    }
    
    public static final int byteToInt(byte[] data)
    {
        return byteToInt(data,0);
    }

    public static final int byteToInt(byte[] data, int start)
    {
        return ( ((data[start+3] & 0xFF) << 24) |
                         ((data[start+2] & 0xFF) << 16) |
                         ((data[start+1] & 0xFF) << 8)  |
                         (data[start+0] & 0xFF)  );
    }

    /**
     * Reverses the four bytes for DataInputStream, which reads big-endian. The result equals
     * byteToInt, and values from 0x80000000 up come back negative.
     */
    public static final int uintToInt(byte[] data, int start)
    {
       try {
    	byte[] bytes = {
   		    data[start + 3],
   		    data[start + 2],
   		    data[start + 1],
   		    data[start + 0] }; 
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
   		DataInputStream dataInput = new DataInputStream(bais);
   		return dataInput.readInt();
	} catch (Exception e) {
		throw new RuntimeException("error creating uint", e);
	}
    }
    
    public static final long byteToLong(byte[] data)
    {
        return byteToLong(data,0);
    }

    public static final long byteToLong(byte[] data, int start)
    {
        // The low half is masked to 32 bits; without that, a low int such as -1 would sign-extend
        // and fill the upper half with ones.
        return ((((long) byteToInt(data,start+4)) << 32) |
                (0xFFFFFFFFL & ((long) byteToInt(data,start))));
    }

    public static final double byteToDouble(byte[] data, int start)
    {
        return Double.longBitsToDouble(byteToLong(data,start));
    }

    public static final double byteToDouble(byte[] data)
    {
        return Double.longBitsToDouble(byteToLong(data,0));
    }
    
    /**
     * (byte) 0xF0 gives 240 rather than -16.
     */
    public static final int byte1ToInt(byte val)
    {
        return (val & 0xFF);
    }
}
