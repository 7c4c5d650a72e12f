package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;
import java.net.URL;

import org.daltedor.io.J3DInputStream;

/**
 * DataBlock is the base class of all data blocks within a KENO VA cross
 * section library file. It holds basic data contained within all keno va
 * blocks, generic functions used by all data blocks, and a load() function
 * which sub classes override.
 */
public class DataBlock
{
    J3DInputStream myInput;
    String path;
    long byteOffset;

    public DataBlock(J3DInputStream j3is) {
        myInput = j3is;
        path = j3is.getStreamURL();
        byteOffset = j3is.totalBytesRead();
    }

    /**
     * The stream only moves forward. If it is closed or already past this block, it is reopened
     * from path and advanced to byteOffset, and myInput then refers to the new stream.
     */
    public void positionAtMyBlock(J3DInputStream j3is) throws IOException
    {
        if (!j3is.isOpen() || (j3is.totalBytesRead() > this.byteOffset)) {
            j3is = new J3DInputStream((new URL(path)).openStream());
            j3is.setLittleEndian(myInput.isLittleEndian());
            myInput = j3is;
            j3is.ignoreBytes(this.byteOffset);
        }

        // Skips whatever still lies between the current position and the block start, which is
        // zero right after a reopen.
        j3is.ignoreBytes(this.byteOffset - j3is.totalBytesRead());
    }

    public void load(J3DInputStream j3is) throws IOException { }
}
