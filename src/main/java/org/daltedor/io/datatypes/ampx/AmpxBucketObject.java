/*
 * Splits one semicolon-separated tree entry for AMPX data into named fields. The entry holds an
 * optional mix, a nuclide, a neutron/gamma label and a transport or reaction label. A 2D entry
 * then ends in a title from which the mt is cut. A 3D entry instead carries an optional
 * temperature, an mt and a title whose end may give a P order. The constructor parses at once and
 * throws JavapenoException, dumping the fields parsed so far, whenever a required token is
 * missing.
 */
package org.daltedor.io.datatypes.ampx;

import java.util.StringTokenizer;

import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class AmpxBucketObject {

    /**
     * Absent parts stay null; pOrder starts empty instead, so callers get "" when the title has no
     * P order suffix.
     */
    String mix = null;
    String nuclide = null;
    String transReact = null;
    String neuGamma = null;
    String mt = null;
    String pOrder = "";
    String kTemp = null;
    String title = null;
    /**
     * The range type and index are taken as given; parsing never reads them.
     */
    JpenoRangeType.Type type;
    int index;

    /**
     * Parses out segments from <tt>data</tt> separated by semicolons.
     * 
     * @param data
     * @param index
     * @param type
     * @throws JavapenoException 
     */
    public AmpxBucketObject(String data, int index, JpenoRangeType.Type type) throws JavapenoException {
        this.index = index;
        this.type = type;
        parseData(data);
    }

    /**
     * may or may not be neutron or gamma, could also be scattering matrix, or both.
     * @param data 
     */
    public void setNeuGamma(String data) {
        neuGamma = data;
    }

    public String getNeuGamma() {
        return neuGamma;
    }

    public void setType(JpenoRangeType.Type type) {
        this.type = type;
    }

    public JpenoRangeType.Type getType() {
        return type;
    }

    public String getKTemp() {
        return kTemp;
    }

    public String getMix() {
        return mix;
    }

    public String getMt() {
        return mt;
    }

    public String getNuclide() {
        return nuclide;
    }

    public String getPOrder() {
        return pOrder;
    }

    public String getTitle() {
        return title;
    }

    public String getTransReact() {
        return transReact;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKTemp(String kTemp) {
        this.kTemp = kTemp;
    }

    public void setMix(String mix) {
        this.mix = mix;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public void setNuclide(String nuclide) {
        this.nuclide = nuclide;
    }

    public void setPOrder(String pOrder) {
        this.pOrder = pOrder;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransReact(String transReact) {
        this.transReact = transReact;
    }

    private void parseData(String data) throws JavapenoException {

        StringTokenizer strTok = new StringTokenizer(data, ";");
        if (strTok.hasMoreElements()) {
            String temp = strTok.nextToken();
            // The first token is the mix only when it starts with "mix"; in that case the next
            // token is the nuclide. Otherwise the first token is the nuclide and the next one goes
            // to neuGamma.
            if (temp.startsWith("mix")) {
                this.mix = temp;
            } else {
                this.mix = null;
                this.nuclide = temp;
            }

            if (this.nuclide == null
                    && strTok.hasMoreElements()) {
                this.nuclide = strTok.nextToken();
            }
            if (strTok.hasMoreElements()) {
                this.neuGamma = strTok.nextToken();
            } else {
                throw new JavapenoException("Failed after nuclide\nInvalid " + "AmpxTree Info:\n" + "mix==" + mix + "\n" + "nuclide==" + nuclide + "\n" + "transReact==" + transReact + "\n" + "kTemp==" + kTemp + "\n" + "mt==" + mt + "\n" + "title==" + title + "\n" + "data line received: " + data);
            }

            if (strTok.hasMoreElements()) {
                this.transReact = strTok.nextToken();
            } else {
                throw new JavapenoException("failed after neuGamma\nInvalid " + "AmpxTree Info:\n" + "mix==" + mix + "\n" + "nuclide==" + nuclide + "\n" + "transReact==" + transReact + "\n" + "kTemp==" + kTemp + "\n" + "mt==" + mt + "\n" + "title==" + title + "\n" + "data line received: " + data);
            }

            // At least one token must follow transReact, or the entry is rejected.
            if (strTok.hasMoreElements()) {
                //handle 2D data
                if (this.transReact.startsWith("Reaction")) {
                    if (strTok.hasMoreElements()) {
                        this.title = strTok.nextToken();
                        String firstPart = this.mix == null ? this.nuclide : this.mix + " " + this.nuclide;
                        this.mt = this.title.substring(firstPart.length() + 1).trim();
                        return;
                    } else {
                        throw new JavapenoException("failed at end of 2D\n" + "Invalid AmpxTree Info:\n" + "mix==" + mix + "\n" + "nuclide==" + nuclide + "\n" + "transReact==" + transReact + "\n" + "kTemp==" + kTemp + "\n" + "mt==" + mt + "\n" + "title==" + title + "\n" + "data line received: " + data);
                    }
                }

                //handle 3D data
                if (strTok.hasMoreElements()) {
                    temp = strTok.nextToken();
                    // A token ending in K counts as a temperature only if the rest parses as a
                    // double: "293.6K" becomes kTemp, while a token like "abcK" becomes the mt.
                    if (temp.endsWith("K")) { //could be a parsable ktemp
                        String subString = temp.substring(0, temp.length() - 1); //snips off the K at the end.

                        //tests to see if parsable as double, if not, then MT number.
                        try {
                            Double.parseDouble(subString);
                            this.kTemp = temp;
                        } catch (NumberFormatException nfe) {
                            this.kTemp = null;
                            this.mt = temp;
                        }
                    } else { //must be mt number or other info
                        this.mt = temp;
                    }

                    // When the token was a temperature, the next token is required as the mt.
                    if (this.mt == null) {
                        if (strTok.hasMoreTokens()) {
                            //must be the mt number
                            this.mt = strTok.nextToken();
                        } else {
                            throw new JavapenoException("failed on 3D mt\n" + "Invalid AmpxTree Info:\n" + "mix==" + mix + "\n" + "nuclide==" + nuclide + "\n" + "transReact==" + transReact + "\n" + "kTemp==" + kTemp + "\n" + "mt==" + mt + "\n" + "title==" + title + "\n" + "data line received: " + data);
                        }
                    }

                    //gets the title
                    if (strTok.hasMoreTokens()) {
                        this.title = strTok.nextToken();
                        // The P order is the last three title characters when they read as space,
                        // 'p' and one more character; for example, a title ending " p1" stores "
                        // p1" with its leading space.
                        if (this.title.charAt(this.title.length() - 3) == ' ' && this.title.charAt(this.title.length() - 2) == 'p') {
                            this.pOrder = this.title.substring(this.title.length() - 3);
                        }
                    } else {
                        // With no title token, the mt token becomes the title and mt is cleared;
                        // here the length is checked before the P order test.
                        this.title = this.mt;
                        if (this.title.length() >= 3 && this.title.charAt(this.title.length() - 3) == ' ' && this.title.charAt(this.title.length() - 2) == 'p') {
                            this.pOrder = this.title.substring(this.title.length() - 3);
                        }
                        this.mt = null;
                    }
                } else {
                    throw new JavapenoException("failed before kTemp\n" + "Invalid AmpxTree Info:\n" + "mix==" + mix + "\n" + "nuclide==" + nuclide + "\n" + "transReact==" + transReact + "\n" + "kTemp==" + kTemp + "\n" + "mt==" + mt + "\n" + "title==" + title + "\n" + "data line received: " + data);
                }
            } else {
                throw new JavapenoException("Failed after transReact\n" + "Invalid AmpxTree Info:\n" + "mix==" + mix + "\n" + "nuclide==" + nuclide + "\n" + "transReact==" + transReact + "\n" + "kTemp==" + kTemp + "\n" + "mt==" + mt + "\n" + "title==" + title + "\n" + "data line received: " + data);

            }
        } else {
            throw new JavapenoException("did not have any tokens\n" + "Invalid AmpxTree Info:\n" + "mix==" + mix + "\n" + "nuclide==" + nuclide + "\n" + "transReact==" + transReact + "\n" + "kTemp==" + kTemp + "\n" + "mt==" + mt + "\n" + "title==" + title + "\n" + "data line received: " + data);
        }
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public String toString() {
        // Omits mix when it is null and never writes kTemp or pOrder; other null fields print as
        // "null", and the line ends with the platform line separator.
        StringBuilder sb = new StringBuilder();

        if (mix != null) {
            sb.append(mix + ";");
        }
        sb.append(nuclide + ";");
        sb.append(neuGamma + ";");
        sb.append(transReact + ";");
        sb.append(mt + ";");
        sb.append(title + System.getProperty("line.separator"));
        return sb.toString();
    }
}
