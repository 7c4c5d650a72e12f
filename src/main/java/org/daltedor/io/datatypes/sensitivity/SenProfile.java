/*
 * Reads, combines and plots one sensitivity profile: a per-energy-group series of values,
 * optionally with standard deviations, taken from a SenDataFile. read() walks the input stream to
 * this profile's position, using a text layout chosen by getISCBEP() and getUncert() on the data
 * file, and fills the per-group values and the positive and negative totals; Initialize() followed
 * by Operate() instead builds a weighted combination of other profiles. The getters scale totals
 * by multvalue and the normalization type, and updateLegend(), makeDataset(), the table methods
 * and getCalcProfile() turn the arrays into legend text, panel plot commands, table cells and plot
 * points. Group count and the uncertainty flag are read through the data file, so they are shared
 * with other profiles built on the same data file object.
 */
package org.daltedor.io.datatypes.sensitivity;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.Constants;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.utilities.JpenoItem;

import ptolemy.plot.PlotPoint;

public class SenProfile extends Profile {
    
    /**
     * Data file this profile belongs to; group count, energy boundaries, the uncertainty flag and
     * the getNucIsoPair entry for ProfileIndex are all looked up through it.
     */
    private SenDataFile sendatafile;
    /**
     * Nuclide and reaction ids parsed from the profile header line in the non-ISCBEP layout; both
     * become 0 when either field fails to parse.
     */
    private int nuclideid;
    private int reactionid;
    /**
     * Ids asked of the data file for ProfileIndex at the start of read, kept apart from the ids
     * parsed from the header; Initialize and Operate set both to 0.
     */
    private int nid, rid;
    
    /**
     * Per-group standard deviations, same length as profile; only the uncertainty path of read and
     * Initialize allocate it, so it stays null for profiles read without uncertainties.
     */
    private Double[] profileSD;
    /**
     * Integral over all groups as stored in the file or summed by Operate; it is also the divisor
     * used by every normalized getter.
     */
    private Double sum;
    private Double sumSD;
    private Double abssum;
    /**
     * oscSD is filled only by the uncertainty layout of read; osc comes from the sums line or, for
     * ISCBEP files, from the data file's own per-profile table.
     */
    private Double oscSD;
    private Double osc;

    /**
     * Empty profile tied to a panel, labelled "Operation" and without a profile index; Operate
     * needs the panel set here, because jp supplies getMultiplier.
     */
    public SenProfile(SenDataFile sdf, JavapenoPanel jpp) throws Exception {
        sendatafile = sdf;
        super.setDataFile(sendatafile);
        super.setInfo("Operation");
        setJPlot(jpp);
    }
    
    /**
     * Profile at a given position in the file, not yet read; its info label comes from
     * getNucIsoPair() for that index, so the data file must already hold an entry for it.
     */
    public SenProfile(SenDataFile sdf, int index) throws Exception {
        sendatafile = sdf;
        ProfileIndex = index;
        super.setDataFile(sendatafile);
        super.setProfileIndex(ProfileIndex);
        super.setInfo(getNucIsoPair().getText());
    }
    
    /**
     * Same as the index constructor, but also attaches the panel used for plotting, legend options
     * and multipliers.
     */
    public SenProfile(SenDataFile sdf, int index, JavapenoPanel jpp) throws Exception {
        sendatafile = sdf;
        ProfileIndex = index;
        super.setDataFile(sendatafile);
        super.setProfileIndex(ProfileIndex);
        super.setInfo(getNucIsoPair().getText());
        setJPlot(jpp);
    }
    
    /**
     * Value holder returned by read for files without uncertainties; profileSD, sumSD and oscSD
     * stay null and the positive and negative totals start at zero.
     */
    public SenProfile(SenDataFile sdf, int index, 
            Double[] p, Double s, Double a, Double o, String isot, 
            String rname, int rn, Double tv) {
        sendatafile = sdf;
        ProfileIndex = index;
        profile = p;
        sum = s;
        abssum = a;
        osc = o;
        isotope = isot;
        reactionName = rname;
        regionnumber = rn;
        totalvolume = tv;
        super.setDataFile(sendatafile);
        super.setProfileIndex(ProfileIndex);
        super.setInfo(getNucIsoPair().getText());
    }
    
    /**
     * Value holder returned by read for files with uncertainties, carrying the SDs and the unit,
     * region, volume, times-used and kenomatid fields parsed from the extra header lines.
     */
    public SenProfile(SenDataFile sdf, int index, 
            Double[] p, Double[] psd, Double s, Double ssd, Double a, 
            Double o, Double osd, int un, int rn, int tu, 
            String uc, Double tv, int km, String isot, String rname) {
        sendatafile = sdf;
        ProfileIndex = index;
        profile = p;
        profileSD = psd;
        sum = s;
        sumSD = ssd;
        abssum = a;
        oscSD = osd;
        osc = o;
        unitnumber = un;
        regionnumber = rn;
        timesused = tu;
        unitcomment = uc;
        totalvolume = tv;
        kenomatid = km;
        isotope = isot;
        reactionName = rname;
        super.setDataFile(sendatafile);
        super.setProfileIndex(ProfileIndex);
        super.setInfo(getNucIsoPair().getText());
    }
    
    /**
     * Parses this profile from the start of the file text and returns a new SenProfile carrying
     * the parsed fields; the same values are also written to this object, and only this object
     * keeps the positive and negative totals and their SDs, because the returned one starts them
     * at zero. The stream must begin at the top of the file, since earlier profiles are skipped by
     * counting lines.
     */
    public SenProfile read(InputStream in) throws Exception {
        filename = sendatafile.getFileName();
        nid = sendatafile.getNuclideID(ProfileIndex);
        rid = sendatafile.getReactionID(ProfileIndex);
        groups = sendatafile.getGroups();
        // Totals restart at zero so a repeated read, such as the one in reloadProfile, does not
        // add onto the previous values.
        sumPos = new Double(0.0);
        sumPosSD = new Double(0.0);
        sumNeg = new Double(0.0);
        sumNegSD = new Double(0.0);
        try {
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            // Non-ISCBEP layout: profiles follow one another, with value lines counted as five per
            // line; the ISCBEP layout is the else branch further down.
            if (!sendatafile.getISCBEP()) {
                // numlines starts as groups/5 + 1 and header_count is taken from it before the
                // adjustment below, so the file header always skips 5 + groups/5 + 1 lines: 14
                // lines for 44 groups and 15 for 45.
                int numlines = groups / 5 + 1;
                int header_count = 5 + numlines;
                // After this numlines equals ceil(groups/5), the number of value lines per
                // profile: 9 for both 44 and 45 groups.
                if (groups % 5 == 0) numlines--;
                for (int i = 1; i <= header_count; i++)
                    nextline = br.readLine();
                // Skips each earlier profile: its header line plus numlines+1 lines, covering the
                // sums line and the value lines; with uncertainties another numlines+2 lines cover
                // the two extra header lines and the SD lines. These counts must match the reads
                // done below for one profile, or the stream lands in the middle of a record.
                for (int i = 1; i <= ProfileIndex; i++) {
                    nextline = br.readLine();
                    for (int j = 1; j <= numlines + 1; j++)
                        nextline = br.readLine();
                    if (sendatafile.getUncert())
                        for (int j = 1; j <= numlines + 2; j++)
                            nextline = br.readLine();
                }
                // Header line of the wanted profile.
                nextline = br.readLine();
                // Chooses the column layout: if columns 14 to 22 parse as an integer, the narrower
                // layout (scale5_0) is used, otherwise every field sits six columns further right;
                // a line too short for the substring also throws here and selects the wider
                // layout.
                try {
                    Integer.parseInt(nextline.substring(14, 22).trim());
                    scale5_0 = true;
                }
                catch (Exception e) {
                    scale5_0 = false;
                }
                    
                if (scale5_0) {
                    isotope = nextline.substring(0, 7).trim();
                    reactionName = nextline.substring(7, 14).trim();
                    try {
                        nuclideid = 
                                Integer.parseInt(nextline.substring(14, 22).trim());
                        reactionid = 
                                Integer.parseInt(nextline.substring(22, 28).trim());
                    }
                    catch (Exception e) {
                        nuclideid = 0;
                        reactionid = 0;
                    }
                
                    // Without uncertainties the region number and total volume follow on this same
                    // header line; a parse failure sets both to zero instead of stopping the read.
                    if (!sendatafile.getUncert()) {
                        try {
                            regionnumber = 
                                    Integer.parseInt(nextline.substring(30, 36).trim());
                            totalvolume = 
                                    Double.valueOf(nextline.substring(36).trim());
                        }
                        catch (Exception e) {
                            regionnumber = 0;
                            totalvolume = new Double(0);
                        }
                    }
                }
                else {
                    // Wider layout: each field starts six columns later than in the scale5_0
                    // branch, for example the nuclide id at 20 to 28 instead of 14 to 22.
                    isotope = nextline.substring(0, 13).trim();
                    reactionName = nextline.substring(13, 20).trim();
                    try {
                        nuclideid = 
                                Integer.parseInt(nextline.substring(20, 28).trim());
                        reactionid = 
                                Integer.parseInt(nextline.substring(28, 34).trim());
                    }
                    catch (Exception e) {
                        nuclideid = 0;
                        reactionid = 0;
                    }
                    if (!sendatafile.getUncert()) {
                        try {
                            regionnumber = Integer.parseInt(
                                    nextline.substring(36, 42).trim());
                            totalvolume = Double.valueOf(nextline.substring(42).trim());
                        }
                        catch (Exception e) {
                            regionnumber = 0;
                            totalvolume = new Double(0);
                        }
                    }
                }
                // Line after the header: the sums line without uncertainties, or the unit and
                // region line with them.
                nextline = br.readLine();
                
                if (!sendatafile.getUncert()) {
                    // Fixed 14-character columns hold sum, absolute sum and osc; unlike the header
                    // fields these parses are not caught, so a malformed line ends read with an
                    // exception.
                    sum = Double.valueOf(nextline.substring(0,14).trim());
                    abssum = Double.valueOf(nextline.substring(14,28).trim()); 
                    osc = Double.valueOf(nextline.substring(28,42).trim()); 
                    profile = new Double[groups];
                }
                else if (sendatafile.getUncert()) {
                    // The uncertainty layout has two extra lines before the sums: unit and region
                    // numbers (with a comment after column 14 when the region is non-zero), then
                    // volume, times used and kenomatid. The second line is always consumed but
                    // only parsed when the region number is non-zero.
                    unitnumber = Integer.parseInt(nextline.substring(0,7).trim()); 
                    regionnumber = 
                            Integer.parseInt(nextline.substring(7,14).trim());
                    if (regionnumber != 0)
                        unitcomment = nextline.substring(14).trim();
                    nextline = br.readLine();
                    if (regionnumber != 0) {
                        totalvolume = 
                            Double.valueOf(nextline.substring(0,14).trim());
                        timesused = 
                            Integer.parseInt(nextline.substring(28,35).trim()); 
                        kenomatid = 
                            Integer.parseInt(nextline.substring(35,42).trim());
                    }
                    nextline = br.readLine();
                    // Five 14-character columns: sum, its SD, absolute sum, osc and its SD.
                    sum = Double.valueOf(nextline.substring(0,14).trim());
                    sumSD = Double.valueOf(nextline.substring(14,28).trim());
                    abssum = Double.valueOf(nextline.substring(28,42).trim());
                    osc = Double.valueOf(nextline.substring(42,56).trim());  
                    oscSD = Double.valueOf(nextline.substring(56,70).trim()); 
                    profile = new Double[groups];
                    profileSD = new Double[groups];
                }
                // Values are read as space-separated tokens across numlines lines and fill profile
                // in order; only the token count matters, not how tokens are split across lines,
                // and a token beyond the groups-th throws ArrayIndexOutOfBoundsException.
                int groupnow = 0;
                numlines = groups / 5 + 1;
                if (groups % 5 == 0) numlines--;
                for (int x = 0; x < numlines; x++) {
                    String nextline = br.readLine();
                    // A file that ends early is reported as an IOException, which is not caught
                    // here and leaves read.
                    if (nextline == null)
                        throw new IOException("invalid file configuration");
                    nextline = nextline.trim();
                    StringTokenizer strTok = 
                            new StringTokenizer(nextline, " ");
                    while (strTok.hasMoreElements()) {
                        profile[groupnow] = 
                                Double.parseDouble(strTok.nextToken());
                        // Positive and negative values are summed separately; zeros go into
                        // neither total and set neither flag. For values 0.2, -0.05 and 0 the
                        // totals are 0.2 and -0.05.
                        if (profile[groupnow] > 0) {
                            somePositive = true;
                            sumPos = new Double (sumPos.doubleValue() + 
                                    profile[groupnow].doubleValue());
                        }
                        else if (profile[groupnow] < 0) {
                            someNegative = true;
                            sumNeg = new Double (sumNeg.doubleValue() + 
                                    profile[groupnow].doubleValue());
                        }
                        groupnow++;
                    }
                                        
                }
                
                if (sendatafile.getUncert()) {
                    groupnow = 0;
                    // The SD block is read as ceil(groups / 5) lines, like the values, for
                    // example 9 lines for 44 groups and 9 for 45.
                    numlines = groups / 5;
                    if (groups % 5 > 0) numlines++;
                    for (int x = 0; x < numlines; x++) {
                        String nextline = br.readLine();
                        if (nextline == null)
                            throw new IOException("invalid file configuration");
                        nextline = nextline.trim();
                        StringTokenizer strTok = 
                                new StringTokenizer(nextline, " ");
                        while (strTok.hasMoreElements()) {
                            // SDs are stored as absolute values, and each squared SD goes to the
                            // positive or negative accumulator by the sign of the same group's
                            // value, so the SD of a zero-valued group adds to neither.
                            profileSD[groupnow] = new Double (Math.abs(
                                    Double.parseDouble(strTok.nextToken()))
                                    ).doubleValue();
                            if (profile[groupnow] > 0) {
                                sumPosSD = new Double(sumPosSD.doubleValue() +
                                        Math.pow(profileSD[groupnow].doubleValue(), 2));
                            }
                            else if (profile[groupnow] < 0) {
                                sumNegSD = new Double(sumNegSD.doubleValue() +
                                        Math.pow(profileSD[groupnow].doubleValue(), 2));
                            }
                            groupnow++;
                        }
                    }
                    // Square root of the summed squares combines the groups' SDs in quadrature:
                    // SDs 0.3 and 0.4 on two positive groups give sumPosSD 0.5.
                    sumPosSD = new Double(Math.sqrt(sumPosSD.doubleValue()));
                    sumNegSD = new Double(Math.sqrt(sumNegSD.doubleValue()));
                }
            }
            else {
                // ISCBEP layout: profiles sit six per block in 12-character columns, each block
                // being 5 header lines plus one line per group; profileSD is not read here, so it
                // keeps its earlier value.
                profile = new Double[groups];
                // Skips ProfileIndex/6 whole blocks; for ProfileIndex 14 that is 2 blocks of 5 +
                // groups lines each.
                for (int i = 0; i < ProfileIndex / 6; i++) {
                    nextline = br.readLine();
                    nextline = br.readLine();
                    nextline = br.readLine();
                    nextline = br.readLine();
                    nextline = br.readLine();
                    for (int g = 0; g < groups; g++) {
                        nextline = br.readLine();
                    }
                }
                // j is the column within the block, ProfileIndex mod 6; for index 14 it is 2, so
                // fields are taken from characters 28 to 40.
                int j = ProfileIndex - ProfileIndex / 6 * 6;
                // In this layout the sums come from the data file's own per-profile values, not
                // from the block text.
                sum = sendatafile.getSum(ProfileIndex);
                abssum = sendatafile.getAbsSum(ProfileIndex);
                osc = sendatafile.getOsc(ProfileIndex);
                // Of the block's five header lines, the second holds the isotope at columns 42 to
                // 53 and the fourth the reaction name in column j; the fifth is skipped.
                nextline = br.readLine();
                nextline = br.readLine();
                isotope = nextline.substring(42, 53).trim();
                nextline = br.readLine();
                nextline = br.readLine();
                reactionName = 
                        nextline.substring(j * 12 + 4, (j + 1) * 12 + 4).trim();
                nextline = br.readLine();
                // One line per group, with the value taken from column j; the sign totals are
                // built as in the other layout, but no SD totals.
                for (int g = 0; g < groups; g++) {
                    nextline = br.readLine();
                    //need to add error checking here to prevent random errors
                    profile[g] = Double.valueOf(
                            nextline.substring(j * 12 + 4, (j + 1) * 12 + 4).trim());
                    if (profile[g] > 0) {
                        somePositive = true;
                        sumPos = new Double (sumPos.doubleValue() + 
                                profile[g].doubleValue());
                    }
                    else if (profile[g] < 0) {
                        someNegative = true;
                        sumNeg = new Double (sumNeg.doubleValue() + 
                                profile[g].doubleValue());
                    }
                }
            }
            isr.close();
            br.close();
        } 
        catch (FileNotFoundException fnfe) {
            // A missing file is only printed; read still returns a profile built from whatever
            // fields are set at that point.
            System.err.println("File not Found");
        }
        // The kind of object returned follows the data file's uncertainty flag rather than the
        // layout that was parsed, so an ISCBEP file flagged as uncertain passes profileSD and the
        // unit fields as they stand.
        if (sendatafile.getUncert())
            return new SenProfile (sendatafile, ProfileIndex, 
                    profile, profileSD, sum, sumSD, abssum, osc, oscSD,
                    unitnumber, regionnumber, timesused, unitcomment, 
                    totalvolume, kenomatid, isotope, reactionName);
        else return new SenProfile(sendatafile, ProfileIndex, 
                profile, sum, abssum, osc, isotope, reactionName, 
                regionnumber, totalvolume);
    }
    
    /**
     * Resets this profile to an all-zero accumulator sized to the data file's group count, with
     * zero SDs, as the starting state that Operate adds into; abssum and osc are not reset.
     */
    public SenProfile Initialize() {
        filename = "Operation";
        nid = 0;
        rid = 0;
        groups = getGroups();
        profile = new Double[groups];
        profileSD = new Double[groups];
        for (int g = 0; g < getGroups(); g++) {
            profile[g] = zero;
            profileSD[g] = zero;
        }
        sum = zero;
        sumSD = zero;
        unitnumber = 0;
        regionnumber = 0;
        timesused = 0;
        unitcomment = "No Comment";
        totalvolume = zero;
        kenomatid = 0;
        isotope = "";
        reactionName = "";
        ProfileIndex = -1;
        return this;
    }
    
    /**
     * Adds each given profile, weighted by operations[i] and the panel's multiplier for position
     * i, into this profile's arrays. Needs Initialize (or equally sized arrays and non-null sum
     * and sumSD) first, and a panel, since jp supplies the multipliers. Returns null after a
     * dialog if any profile's group count differs from profiles[0], but the profiles before it
     * have already been added by then.
     */
    public SenProfile Operate(SenProfile[] profiles, 
            double[] operations, String title) {
        filename = "Operation";
        setInfo(title);
        nid = 0;
        rid = 0;
        // profiles must be non-empty; the loops below run to this profile's own getGroups(), which
        // must equal groups.
        groups = profiles[0].getGroups();
        for (int profindex = 0; profindex < profiles.length; profindex++) {
            if (profiles[profindex].getGroups() != groups) {
                JOptionPane.showMessageDialog(null,
                        "Group Structures are Not the Same on All Selected "
                        + "Profiles.", "Group Error", 
                        JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
            // A weight of 0 skips the profile entirely, including its SDs.
            if (operations[profindex] != 0) {
                for (int g = 0; g < getGroups(); g++) {
                    // Example: weights +1 and -1 with multiplier 1 on group values 0.2 and 0.05
                    // give 0.15.
                    profile[g] = new Double(profile[g].doubleValue() + 
                            profiles[profindex].getProfile()[g].doubleValue() * 
                            operations[profindex] * jp.getMultiplier(profindex));
                    if (profiles[profindex].getUncert()) {
                        // Per-group SDs combine in quadrature with the same weight and multiplier:
                        // SDs 0.03 and 0.04 give 0.05.
                        profileSD[g] = new Double(Math.sqrt(
                            Math.pow(profileSD[g].doubleValue(),2) + 
                            Math.pow(profiles[profindex].getProfileSD()[g]
                            .doubleValue() * operations[profindex] * 
                            ((JavapenoPanel)jp).getMultiplier(profindex), 2)));
                        // sumSD collects squared SDs times the multiplier, without the operation
                        // weight, and is square-rooted after the loop.
                        sumSD = new Double(sumSD.doubleValue() + 
                            Math.pow(profiles[profindex].getProfileSD()[g]
                            .doubleValue() * jp.getMultiplier(profindex), 2));
                        // Marks the data file as uncertain once any source profile has SDs, which
                        // changes getUncert for every profile sharing that data file object.
                        sendatafile.setUncert(true);
                    }
                }
            }
        }
        // sum is recomputed from the combined groups rather than from the source sums, and is
        // added onto whatever sum held before.
        for (int g = 0; g < getGroups(); g++) 
            sum = new Double(sum.doubleValue() + profile[g].doubleValue());
        sumSD = new Double(Math.sqrt(sumSD.doubleValue()));
        return this;
    }
    @Override
    public Double[] getProfile() {
        return profile;
    }

    public Double[] getProfileSD() {
        return profileSD;
    }
    
    /**
     * Getters scale by multvalue, which multSum sets; the stored fields keep the unscaled values.
     */
    public Double getSum() {
        return new Double(sum.doubleValue() * multvalue);
    }
    
    /**
     * With NEG_ONE or ONE the result is just -multvalue or +multvalue, since sum cancels:
     * multvalue 2 with NEG_ONE gives -2. Other types return sum times multvalue, and a zero sum
     * returns 0.0 so nothing is divided by zero.
     */
    public Double getNormalizedSum() {
        if (sum.doubleValue() != 0) {
            switch(normalizationType) {
                case NEG_ONE:
                    return new Double(sum.doubleValue() * multvalue * -1 
                            / sum.doubleValue());
                case ONE:
                    return new Double(sum.doubleValue() * multvalue * 1 / 
                            sum.doubleValue());
                default:
                return new Double(sum.doubleValue() * multvalue);
            }
        }
        else
            return 0.0;
    }
    
    /**
     * Scales the SD by the same factor as getNormalizedSum: sumSD 0.1, sum 0.5, ONE and multvalue
     * 1 give 0.2; the sign follows the factor, so the legend takes Math.abs of it.
     */
    public Double getNormalizedSumSD() {
        if (sum.doubleValue() != 0) {
            switch(normalizationType) {
                case NEG_ONE:
                    return new Double(sumSD.doubleValue() * multvalue * -1 / 
                            sum.doubleValue());
                case ONE:
                    return new Double(sumSD.doubleValue() * multvalue * 1 / 
                            sum.doubleValue());
                default:
                    return new Double(sumSD.doubleValue() * multvalue);
            }
        }
        else
            return 0.0;
    }
    
    public Double getSumSD() {
        return new Double(sumSD.doubleValue() * multvalue);
    }
    
    /**
     * Positive-part total scaled like the normalized sum, i.e. divided by the full sum under
     * NEG_ONE or ONE: sumPos 0.3, sum 0.2 and ONE give 1.5. With a zero sum it falls back to
     * sumPos times multvalue instead of 0.0. The three getters below follow the same pattern.
     */
    public Double getPosSum() {
        if (sum.doubleValue() != 0) {
            switch(normalizationType) {
                case NEG_ONE:
                    return new Double(sumPos.doubleValue() * multvalue * -1 / 
                            sum.doubleValue());
                case ONE:
                    return new Double(sumPos.doubleValue() * multvalue * 1 / 
                            sum.doubleValue());
                default:
                    return new Double(sumPos.doubleValue() * multvalue);
            }
        }
        else
            return new Double(sumPos.doubleValue() * multvalue);
    }

    public Double getPosSumSD() {
        if (sum.doubleValue() != 0) {
            switch(normalizationType) {
                case NEG_ONE:
                    return new Double(sumPosSD.doubleValue() * multvalue * -1 / 
                            sum.doubleValue());
                case ONE:
                    return new Double(sumPosSD.doubleValue() * multvalue * 1 / 
                            sum.doubleValue());
                default:
                    return new Double(sumPosSD.doubleValue() * multvalue);
            }
        }
        else
            return new Double(sumPosSD.doubleValue() * multvalue);
    }
    
    public Double getNegSum() {
        if (sum.doubleValue() != 0) {
            switch(normalizationType) {
                case NEG_ONE:
                    return new Double(sumNeg.doubleValue() * multvalue * -1 / 
                            sum.doubleValue());
                case ONE:
                    return new Double(sumNeg.doubleValue() * multvalue * 1 / 
                            sum.doubleValue());
                default:
                    return new Double(sumNeg.doubleValue() * multvalue);
            }
        }
        else
            return new Double(sumNeg.doubleValue() * multvalue);
    }
    
    public Double getNegSumSD() {
        if (sum.doubleValue() != 0) {
            switch(normalizationType) {
                case NEG_ONE:
                    return new Double(sumNegSD.doubleValue() * multvalue * -1 / 
                            sum.doubleValue());
                case ONE:
                    return new Double(sumNegSD.doubleValue() * multvalue * 1 / 
                            sum.doubleValue());
                default:
                    return new Double(sumNegSD.doubleValue() * multvalue);
            }
        }
        else
            return new Double(sumNegSD.doubleValue() * multvalue);
    }
    
    public Double getAbsSum() {
        return new Double(abssum.doubleValue() * multvalue);
    }
    
    public Double getOsc() {
        return new Double(osc.doubleValue() * multvalue);
    }
    
    /**
     * Needs oscSD, which only the uncertainty path sets.
     */
    public Double getOscSD() {
        return new Double(oscSD.doubleValue() * multvalue);
    }
    
    public int getUnitNumber() {
        return unitnumber;
    }
    public int getRegionNumber () {
        return regionnumber;
    }
    public int getTimesUsed () {
        return timesused;
    }
    public String getUnitComment () {
        return unitcomment;
    }
    public Double getTotalVolume () {
        return totalvolume;
    }  
    public int getKenoMatid () {
        return kenomatid;
    }
    public SenDataFile getSenDataFile() {
        return sendatafile;
    }
    @Override
    public int getProfileIndex() {
        return ProfileIndex;
    }
    public String getIsotope() {
        return isotope;
    }
    public String getReactionName() {
        return reactionName;
    }
    /**
     * Looked up from the data file by ProfileIndex each time, so it follows the index rather than
     * the parsed isotope and reaction fields.
     */
    public JpenoItem getNucIsoPair() {
        return sendatafile.getNucIsoPair(ProfileIndex);
    }
    /**
     * Group count and uncertainty flag are delegated to the data file, not taken from this
     * object's fields.
     */
    public int getGroups() {
        return sendatafile.getGroups();
    }
    public boolean getUncert() {
        return sendatafile.getUncert();
    }
    
    @Override
    public String getLegend() {
        updateLegend();
        return legendtext;
    }
    /**
     * Rebuilds legendtext: the info label, then, depending on the panel's legend options, the
     * positive and negative integrals, the total integral, volume data and the unit comment, each
     * after the separator string.
     */
    @Override
    public void updateLegend() {
        SenDataFile sdf = sendatafile;
        // The returned text is discarded; the appends below go onto legendtext as it stands after
        // this call.
        super.getLegend();
        
        legendtext += getInfo();
        // totalMult is the same factor the normalized getters apply: multvalue, or plus or minus
        // multvalue/sum when normalizing. For sum 0.5, NEG_ONE and multvalue 1 it is -2.
        double totalMult = multvalue;
        if (sum != 0) {
            switch (normalizationType) {
                case NEG_ONE: totalMult = multvalue * -1. / sum;
                break;
                case ONE: totalMult = multvalue * 1. / sum;
                break;
            }
        }
        // A negative factor flips signs, so the parts swap lines: with totalMult -2 and sumNeg
        // -0.1, getNegSum gives 0.2 and is shown as the positive integral, while the positive part
        // is shown, as an absolute value, as the negative integral.
        if (jp != null && jp.getLegendPosNegValues()) {
            if ((getPosSum() != 0 && totalMult > 0) || 
                    (getNegSum() != 0 && totalMult < 0)) {
                if (totalMult > 0) {
                    legendtext += "?? Integral of Positive Values = " 
                            + getPosSum();
                    if (sdf.getUncert())
                        legendtext += " \u00b1 " 
                                + getPosSumSD();
                }
                else {
                    legendtext += "?? Integral of Positive Values = " 
                            + Math.abs(getNegSum());
                    if (sdf.getUncert())
                        legendtext += " \u00b1 " 
                                + Math.abs(getNegSumSD());
                }
            }
            if ((getNegSum() != 0 && totalMult > 0) || 
                    (getPosSum() != 0 && totalMult < 0)) {
                if (totalMult > 0) {
                    legendtext += "?? Integral of Negative Values = " 
                            + getNegSum();
                    if (sdf.getUncert())
                        legendtext += " \u00b1 " 
                                + getNegSumSD();
                }
                else {
                    legendtext += "?? Integral of Negative Values = " 
                            + Math.abs(getPosSum());
                    if (sdf.getUncert())
                        legendtext += " \u00b1 " 
                                + Math.abs(getPosSumSD());
                }
            }
        }
        
        // The total integral uses the normalized sum; its SD is shown as an absolute value because
        // a negative factor makes it negative.
        if (jp!= null && jp.getLegendIntValues())  {
            legendtext += "?? Integral Value = " 
                    + getNormalizedSum();
            if (sdf.getUncert()) 
                legendtext += " \u00b1 " 
                        + Math.abs(getNormalizedSumSD());
        }
        
        // Volume and comment lines only appear for profiles with a positive unit number, which
        // only the uncertainty layout of read parses.
        if (jp != null && jp.getLegendVolumeData() && getUnitNumber() > 0)
            legendtext += "??" + getTimesUsed() + " uses with total " + 
                    "volume = " + getTotalVolume() + " cm^3";
        
        if (jp != null && ((JavapenoPanel)jp).getLegendUnitComment() && 
                getUnitNumber() > 0)
            legendtext += "??" + getUnitComment();
    }
    
    /**
     * Sends the profile to the panel as text commands (XRange, DataSet, style lines, jump, change
     * and hist points). With a linear y axis it draws one dataset of all groups; with a log y axis
     * it draws a positive dataset and, when negative values exist, a second one of their
     * magnitudes. Each group becomes a horizontal step from Bounds[g+1] to Bounds[g], and a jump
     * starts a new segment wherever the previous group was not drawn.
     */
    @Override
    public void makeDataset() {
        ((JavapenoPanel)jp).setHasTitle(true);
        ((JavapenoPanel)jp).setHasIntValues(true);
        ((JavapenoPanel)jp).setHasVol(true);
        ((JavapenoPanel)jp).setHasComment(true);
        ((JavapenoPanel)jp).setHasPosNeg(true);
        
        yHeader = "Sensitivity";
        xHeader = "Energy (ev)";
        
        updateLegend();
        SenDataFile sdf = sendatafile;
        boolean lastplottedn = false;
        boolean lastplottedp = false;
        double min, max, nextx, pg, pgp = 0.0;
        double pge;
        double errlow, errhigh;     
        // The sign flags are recomputed from profile here, stopping as soon as both are true, so
        // they do not depend on how the values were loaded.
        somePositive = false;
        someNegative = false;
        int groups = sdf.getGroups();
        Double[] Bounds = sdf.getDoubleBounds();
        for (int i = 0; i <= (profile.length-1) && 
                (!somePositive || !someNegative); i++) {
            if (profile[i].compareTo(new Double(0)) > 0) 
                somePositive = true;
            else if (profile[i].compareTo(new Double(0)) < 0) 
                someNegative = true;            
        }
        boolean isYlog = jp.getYLog();
        // An all-zero profile produces a dialog and no dataset at all.
        if (!somePositive && !someNegative) {
            JOptionPane.showMessageDialog(null, 
                    "All points on this plot are zero.", "Zero Plot", 
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int numprofiles = 0;
        // Bounds holds at least groups+1 edges and may run high to low, so the first and last are
        // ordered before setting the x range: edges from 2e7 down to 1e-5 give XRange 1e-5, 2e7.
        min = Bounds[0];
        max = Bounds[groups];
        if (min > max) {
            max = Bounds[0];
            min = Bounds[groups];
        }
        jp.read("XRange: " + min + ", " + max);
        // Pass 1 draws the positive dataset, or all values on a linear axis; pass 2 draws the
        // negatives, and only on a log axis.
        for (int l = 1; l <= 2; l++) {
            if (l == 1 && (somePositive || (!isYlog))) {
                if (isYlog)
                    jp.read("DataSet: " + legendtext + "??Positive");
                else
                    jp.read("DataSet: " + legendtext + "");
                // Unset colors are paired: a light palette color for positives and that color
                // darkened twice for negatives, or one derived from the other when only one was
                // set. Line width, lines, marks and impulses below likewise copy the other sign's
                // setting or fall back to the plot's current one.
                if (positiveColor == null) {
                    if (negativeColor == null) {
                        positiveColor = jp.getLightColor((jp.getColorIndex()) % 
                                jp.getColorManager().getLightColorsLength());
                        negativeColor = positiveColor.darker().darker();
                    }
                    else
                        positiveColor = negativeColor.brighter().brighter();
                }
                ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot()
                        .getCurrentDataset(), positiveColor);
                if (positiveDashStyle >= 0) {
                    ((JavapenoPanel)jp).getPlot().
                        setDashindexByDataset(((JavapenoPanel)jp).getPlot()
                        .getCurrentDataset(), positiveDashStyle);
                }
                if (positiveLineWidth == null) {
                    if (negativeLineWidth == null)
                        positiveLineWidth = 
                                Double.toString(((JavapenoPanel)jp).getPlot()
                                .getLineWidth());
                    else positiveLineWidth = negativeLineWidth;
                }
                jp.read("linewidth: " + positiveLineWidth);
                if (positiveLines == null) {
                    if (negativeLines == null)
                        positiveLines = ((JavapenoPanel)jp).getPlot().getConnected() 
                            ? "on" : "off";
                    else positiveLines = negativeLines;
                }
                jp.read("lines: " + positiveLines);
                if (positiveMarks == null) {
                    if (negativeMarks == null)
                        positiveMarks = 
                                ((JavapenoPanel)jp).getPlot().getMarksStyle();
                    else positiveMarks = negativeMarks;
                }
                jp.read("marks: " + positiveMarks);
                if (positiveImpulses == null) {
                    if (negativeImpulses == null)
                        positiveImpulses = ((JavapenoPanel)jp).getPlot()
                            .getImpulses() ? "on" : "off";
                    else positiveImpulses = negativeImpulses;
                }
                jp.read("impulses: " + positiveImpulses);
                jp.read("errorbars: " + (getUncert() ? "on" : "off"));     
                for (int g = 0; g < groups; g++) { 
                        pg = profile[g];
                        
                        // The lethargy conversion is applied per group from its two edges, before
                        // the log-axis absolute value.
                        if(jp.getLethargy()) pg = Constants.computeLethargy(Bounds[g+1], Bounds[g], pg);
                        if (isYlog) pg = Math.abs(pg);
                        // On a log axis a group whose original value is not positive, or whose
                        // converted value is zero, is not drawn; zeros clear both flags, while
                        // negatives set lastplottedn so the next drawn group can link to them. On
                        // a linear axis every group is drawn.
                        if ((!(profile[g] > 0) && isYlog) || 
                                (isYlog && !(Math.abs(pg) > 0))) {                    
                            if (Math.abs(pg) == 0) {
                                lastplottedn = false;
                                lastplottedp = false;
                            }
                            else {
                                lastplottedp = false;
                                lastplottedn = true;
                            }
                        }
                        else {
                            // After a skipped negative group the line jumps to the previous
                            // magnitude pgp at this edge and then changes to the current value;
                            // after a zero or at the start it jumps straight to the current value;
                            // after a drawn group it simply continues.
                            if (lastplottedn) {
                                jp.read("jump:" + Bounds[g] + ", " + pgp);
                                jp.read("change:" + Bounds[g] + ", " + pg);
                            }
                            else if (!lastplottedp) {
                                jp.read("jump:" + Bounds[g] + ", " + pg);
                            }
                            // The point's x is the middle of the group: edges 20 and 10 give 15;
                            // with lethargy the width goes through computeLethargy instead.
                            nextx = Bounds[g]-Bounds[g+1];
                            if (jp.getLethargy()) {
                                nextx = Constants.computeLethargy(Bounds[g+1], Bounds[g], nextx);
                            } else {
                                nextx = (nextx / 2) + Bounds[g+1];
                            }
			    if (sdf.getUncert()) {
				pge = profileSD[g];
				if (jp.getLethargy()) 
				pge = Constants.computeLethargy(Bounds[g + 1], Bounds[g], pge);
				 // On a log axis a lower error bound below zero is replaced by 1/200 of the value,
				 // e.g. 0.00005 for a value of 0.01, because a log axis cannot show values at or
				 // below zero.
				 errlow = pg - pge;
				 if (isYlog && errlow < 0) 
				errlow = Math.abs(pg) / 200;
				 errhigh = pg + pge;
				jp.read("hist: " + nextx + ", " + pg 
				     + ", " + errlow + ", " + errhigh + 
				     ", " + Bounds[g+1] + ", " + Bounds[g]); 
                            } 
			    else jp.read("hist: " + nextx + ", " + pg 
				+ ", 0.0, 0.0, " + Bounds[g+1] + ", " + Bounds[g]);
			    lastplottedp = true;
                            lastplottedn = false;
                        }pgp = pg;
                }
            }
            // Link state is cleared so pass 2 does not connect to the last point of pass 1.
            pgp = 0;
            lastplottedn = false;
            lastplottedp = false;
            // Pass 2 mirrors pass 1 with the roles swapped: groups that are not negative are
            // skipped, and a skipped positive group sets lastplottedp so the next negative one is
            // linked by a jump and a change.
            if (l == 2 && someNegative && isYlog) {
                jp.read("DataSet: " + legendtext + "??Negative");
                if (negativeColor == null) {
                    if (positiveColor == null) {
                        negativeColor = jp.getDarkColor((jp.getColorIndex())%
                                jp.getColorManager().getDarkColorsLength());
                        positiveColor = negativeColor.brighter().brighter();
                    }
                    else
                        negativeColor = positiveColor.darker().darker();
                }
                ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot()
                        .getCurrentDataset(), negativeColor);
                if (negativeDashStyle >= 0) {
                    ((JavapenoPanel)jp).getPlot().
                            setDashindexByDataset(((JavapenoPanel)jp).getPlot()
                            .getCurrentDataset(), negativeDashStyle);
                }
                if (negativeLineWidth == null) {
                    if (positiveLineWidth == null)
                        negativeLineWidth = Double.toString(((JavapenoPanel)jp)
                                .getPlot().getLineWidth());
                    else negativeLineWidth = positiveLineWidth;
                }
                jp.read("linewidth: " + negativeLineWidth);
                if (negativeLines == null) {
                    if (positiveLines == null)
                        negativeLines = ((JavapenoPanel)jp).getPlot()
                            .getConnected() ? "on" : "off";
                    else negativeLines = positiveLines;
                }
                jp.read("lines: " + negativeLines);
                if (negativeMarks == null) {
                    if (positiveMarks == null)
                        negativeMarks = 
                                ((JavapenoPanel)jp).getPlot().getMarksStyle();
                    else negativeMarks = positiveMarks;
                }
                jp.read("marks: " + negativeMarks);
                if (negativeImpulses == null) {
                    if (positiveImpulses == null)
                        negativeImpulses = ((JavapenoPanel)jp).getPlot()
                            .getImpulses() ? "on" : "off";
                    else negativeImpulses = positiveImpulses;
                }
                jp.read("impulses: " + negativeImpulses);
                for (int g = 0; g <= groups-1; g++) {
			pg = profile[g];
                        if(jp.getLethargy()) pg = Constants.computeLethargy(Bounds[g+1], Bounds[g], pg);
                        if (isYlog) 
			pg = Math.abs(pg);
                        if (!(profile[g] < 0) || (isYlog && 
                    !(Math.abs(pg) > 0))) {
                        if (Math.abs(pg) == 0) {
                            lastplottedn = false;
                            lastplottedp = false;
                        }
                        else {
                            lastplottedn = false;
                            lastplottedp = true;
                        }
                    }
                    else {
                        if (lastplottedp) {
                            jp.read("jump:" + Bounds[g] + ", " + pgp);
                            jp.read("change:" + Bounds[g] + ", " + pg);
                        }
                        else if (!lastplottedn)
                            jp.read("jump:" + Bounds[g] + ", " + pg);
                        nextx = Bounds[g]-Bounds[g+1];
                        if (jp.getLethargy()) {
                            nextx = Constants.computeLethargy(Bounds[g+1], Bounds[g], nextx);
                        } else {
                            nextx = (nextx / 2) + Bounds[g+1];
                        }
                        if (sdf.getUncert()) {
                            pge = profileSD[g];
                            if (jp.getLethargy()) pge = Constants.computeLethargy(Bounds[g+1], Bounds[g], pge);
                            errlow = pg - pge;
                            if (isYlog && errlow < 0) 
                                errlow = Math.abs(pg) / 200;
                            errhigh = pg + pge;
                            jp.read("hist: " + nextx + ", " + pg 
                                    + ", " + errlow + ", " + errhigh + 
                                    ", " + Bounds[g+1] + ", " + Bounds[g]); 
                        }
                        else jp.read("hist: " + nextx + ", " + pg 
                            + ", 0.0, 0.0, " + Bounds[g+1] + ", " + Bounds[g]);
                        lastplottedp = false;
                        lastplottedn = true;
                    }pgp = pg;
                }
            }
        }    
    }
    /**
     * Changing the multiplier rebuilds the legend at once, since its integrals are scaled by
     * multvalue.
     */
    @Override
    public void multSum(double mult) {
        multvalue = mult;
        updateLegend();
    }
    @Override
    public double[] getBoundaries() {
        return ((SenDataFile)datafile).getEBounds();
    }
    /**
     * Copies profileSD into a primitive array on the first call with uncertainties and returns
     * that same array afterwards, even if profileSD later changes; without uncertainties it
     * returns a zero array as long as the boundary array.
     */
    public double[] getErrorBars() {
        if (((SenDataFile)datafile).getUncert()) {
            if (errorBars.length == 0) {
                Double array [] = getProfileSD();
                errorBars = new double[array.length];
                for (int x = 0; x < errorBars.length; x++)
                    errorBars[x] = array[x];
            } 
            return errorBars;
        }
        else return new double[getBoundaries().length];
    }
    /**
     * One table row per group: the energy range, the value and, when SDs exist, value minus and
     * plus the SD. Cells use the positive color, or the negative one for negative values on a log
     * axis.
     */
    @Override
    public Object[][] getTableData() {
        double bounds[] = getBoundaries();
        double yVal;
        String yString;
        String xString;
        Color color = getPositiveColor();
        Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
        ArrayList<JpenoCell[]> retHold = new ArrayList<>();
        JpenoCell ret[];
        for (int x = 0; x < profile.length; x++) {
            yVal = profile[x];
            color = getPositiveColor();
            if (profileSD != null && profileSD.length > 0)
                 ret = new JpenoCell[4];
            else ret= new JpenoCell[2];
            if (jp.getYLog() && yVal < 0)
                color = getNegativeColor();
            yString = yVal + "";
            // Needs bounds to have at least profile.length+1 entries; the range is written in the
            // order the edges are stored.
            xString = bounds[x] + " to " + bounds[x+1];
            ret[0] = new JpenoCell(xString, color, font);
            ret[1] = new JpenoCell(yString, color, font, yVal);
            if (profileSD != null && profileSD.length > 0) {
                double pge = profileSD[x];
                if (jp.getLethargy()) {
                }
                // Error columns are the plain value minus and plus the SD, without the log-axis
                // clamp used in makeDataset.
                double errLow = yVal - pge;
                double errHigh = yVal + pge;
                ret[2] = new JpenoCell(errLow + "", color, font, errLow);
                ret[3] = new JpenoCell(errHigh + "", color, font, errHigh);
            }
            retHold.add(ret);
        }
        Object retParse[][] = new Object[retHold.size()][];
        for (int x = 0; x < retHold.size(); x++) {
            retParse[x] = retHold.get(x);
        }
        return retParse;
    }
    /**
     * Header width follows the same profileSD test as getTableData, so headers and rows have the
     * same column count.
     */
    @Override
    public Object[] getTableHeaders() {
        Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD); 
        JpenoCell ret[];
        if (profileSD != null && profileSD.length > 0) {
             ret = new JpenoCell[4];
             ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
             ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
             ret[2] = new JpenoCell("Error Low", getPositiveColor(), font);
             ret[3] = new JpenoCell("Error High", getPositiveColor(), font);
        }
        else {
             ret = new JpenoCell[2];
             ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
             ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
        }
        return ret;
    }
    /**
     * Group heading is the refreshed legend text in a bold label font.
     */
    @Override
    public JpenoCell getTableGroup() {
        updateLegend();
        JpenoCell ret;
        Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD); 
        ret = new JpenoCell(legendtext, getPositiveColor(), font);
        return ret;
    }
    /**
     * Re-reads from the data file's URL into this object; read's returned copy is dropped, so this
     * depends on read also writing this object's fields. Failures are only printed.
     */
    @Override
    public void reloadProfile() {
        try {
            read(new URL(datafile.getFileURL()).openStream());
            super.setInfo(getNucIsoPair().getText());
        }
        catch (Exception ie) {
                System.err.println("Unexpected exception");
                ie.printStackTrace();
        }
    }   
    /**
     * Running totals filled by read; each read resets them to zero first.
     */
    private Double sumPos = new Double(0.0);
    private Double sumPosSD = new Double(0.0);
    private Double sumNeg = new Double(0.0);
    private Double sumNegSD = new Double(0.0);
    /**
     * Shared zero used to fill the arrays and sums in Initialize.
     */
    Double zero = new Double(0.0);
    /**
     * Group count set by read, Operate and getCalcProfile from the data file; getGroups() does not
     * use it and asks the data file instead.
     */
    private int groups;
    boolean moregroups;
    private int unitnumber;
    private int regionnumber;
    private int timesused;
    private String unitcomment;
    private Double totalvolume;
    private int kenomatid;
    private String isotope;
    private String reactionName;
    /**
     * Set by read when the header's columns 14 to 22 parse as an integer, selecting the narrower
     * column layout.
     */
    private boolean scale5_0 = false;
    /**
     * Per-group values in file order; null until read, Initialize or a value constructor sets it.
     */
    private Double[] profile;

    
    /**
     * Cache for getErrorBars; length 0 means not yet filled.
     */
    private double[] errorBars = new double[0];
    /**
     * Builds plot points for the calculator from the same per-group steps as pass 1 of
     * makeDataset, but always with midpoint x values and no lethargy conversion. isYlog stays
     * false here, so every group takes the plotting branch: group 0 gets a jump point and each
     * group gets one histograph point with its SD bounds.
     */
    @Override
    public CalcProfile getCalcProfile() {
        Vector<PlotPoint> dataPoints = new Vector<PlotPoint>();
        Vector<Double> sds = new Vector<Double>();
        
        CalcProfile ret = null;
        PlotPoint plotpoint = null;
                
        boolean lastplottedn = false;
        boolean lastplottedp = false;
        boolean isYlog = false;
        if (jp != null)
            jp.getYLog();       

        double priorGroupValue = 0.0;      
                
        //set up vectors of data as though the y-axis were linear
        Double[] Bounds = sendatafile.getDoubleBounds();
        // Overwrites the groups field with the data file's count.
        groups = sendatafile.getGroups();
        SenDataFile sdf = sendatafile;
        for (int g = 0; g < groups; g++) {
            double currentGroupValue = profile[g];
            if ((!(currentGroupValue > 0) && isYlog) || (isYlog && !(Math.abs(currentGroupValue) > 0.0))) {
                if (Math.abs(currentGroupValue) == 0.0) {
                    //zero values get ignored--we just use the entry only as a marker
                    lastplottedn = false;
                    lastplottedp = false;
                }
                else {
                    lastplottedp = false;
                    lastplottedn = true;
                }
            }
            else { //value is plotted
                if (lastplottedn ) {//previous group was skipped as a negative value
                    dataPoints.add(PlotPointFactory.createJumpPoint(Bounds[g], priorGroupValue));
                    dataPoints.add(PlotPointFactory.createChangePoint(Bounds[g], currentGroupValue)); //change to the value for the current group
                    sds.add(0.0);
                }
                else if (!lastplottedp) { //previous group was not plotted
                    //so we jump straight to the value
                    dataPoints.add(PlotPointFactory.createJumpPoint(Bounds[g], currentGroupValue));
                    sds.add(0.0);
                }
                double nextx = Bounds[g]-Bounds[g+1];

                nextx = (nextx / 2) + Bounds[g+1];

                // Error bounds are the value minus and plus the SD, without clamping.
                if (sdf.getUncert()) {
                    double pge = profileSD[g];
                    double errlow = currentGroupValue - pge;
                    double errhigh = currentGroupValue + pge;
                    sds.add(pge);
                    plotpoint = PlotPointFactory.createHistographPoint(nextx, currentGroupValue, errlow, errhigh, Bounds[g+1], Bounds[g]);
                    dataPoints.add(plotpoint);

                } 
                else {
                    sds.add(0.0);
                    plotpoint = PlotPointFactory.createHistographPoint(nextx, currentGroupValue, 0.0, 0.0, Bounds[g+1], Bounds[g]);
                    dataPoints.add(plotpoint);
                }
                lastplottedp = true;
                lastplottedn = false;
            }
            // Kept for the jump point after a skipped group, as pgp is in makeDataset.
            priorGroupValue = currentGroupValue;
        }
        PlotPoint[] ptArray = new PlotPoint[dataPoints.size()];
        dataPoints.toArray(ptArray);
        double[] sdArray = new double[sds.size()];
        for (int x = 0; x < sdArray.length; x++)
            sdArray[x] = sds.get(x);
        
        // Only the points and the connected flag go into the result.
        ret = new CalcProfile(ptArray, connected);
        
        return ret;
    }
}
