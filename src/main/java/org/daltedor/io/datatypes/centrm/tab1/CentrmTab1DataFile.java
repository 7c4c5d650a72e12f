package org.daltedor.io.datatypes.centrm.tab1;

import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;

/**
 * This is the base class used in the management of CentrM Tab1 Data files.
 * These files may be extracted from an odf file, or may be the work file for a scale/centrm calculation.
 */
public class CentrmTab1DataFile extends DataFile {

    private JpenoItem[] rxns;

    public CentrmTab1DataFile(){}

    public CentrmTab1DataFile(String url){
        fileURL = url;
        // lastIndexOf gives -1 when there is no '/', so substring(0) keeps the whole url as the
        // file name; "dir/sub/x.dat" gives "x.dat".
        int lindex = url.lastIndexOf('/');
        String fname = url.substring(lindex + 1);
        fileName = fname;
    }

    @Override
    public JpenoItem[] getRxns(){
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void reloadFile() throws IOException{
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * This method is used to read the workfile that contains Centrm Tab1 data.
     * The data in this file is formatted fixed length and is very similar to RPB files.
     *
     * @param j3is the InputStream that has had the access position set to the beginning of the data.
     */
    public void read(J3DInputStream j3is) throws IOException {
        ArrayList<JpenoItem> rxnList = new ArrayList<JpenoItem>();

        if (filetitle == null) {
            filetitle = "No title given";
        }

        j3is.readHeader();
        int test = j3is.getHeader();
        // The endian test must run right after readHeader, while the header still holds the raw
        // value. It may swap the header and switch the stream's byte order before any further
        // reads.
        endianTest(j3is, test);
        rxns = new JpenoItem[rxnList.size()];
        rxns = rxnList.toArray(rxns);
    }

    /**
     * This is a simple endian test, for some reason ints are written and read incorrectly in the file.
     *
     * @param j3is the J3D InputStream.
     * @param test this is the test int to determine endian.
     */
    private void endianTest(J3DInputStream j3is, int test) {
        // A header outside 0..10000 is taken as byte-swapped. For example, 100 (0x00000064) read
        // with the wrong order becomes 0x64000000 = 1677721600. Values inside the range leave the
        // byte order untouched.
        if (test < 0 || test > 10000) {
            j3is.setLittleEndian(true);
            j3is.setHeader(Integer.reverseBytes(test));
        }
    }

    @Override
    public Profile getProfile(int key) throws JavapenoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
