package org.daltedor.javapeno.utilities;

import gov.ornl.xml.SimpleDocument;
import gov.ornl.xml.SimpleElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lazily loaded nid-to-symbol tables that are read from classpath XML resources. This class is a
 * singleton and is not thread safe, because lookups share fndString.
 */
public class CrossSectionSupport {

	// XML Symbol mapping files
	String symbols_file = "/extras/symbols.xml";
	String endfv_file   = "/extras/endfv_map.xml";
	String endfvi_file  = "/extras/endfvi_map.xml";


	/*
	 * XML Symbol Tags
	 */
	public static final String SYMBOL_ELEMENT      = "symbol";

	// Parent elements to categorize maps.
	public static final String NON_SPECIAL_ELEMENT = "non-special";
	public static final String SPECIAL_ELEMENT     = "special";
	public static final String NUCLIDE_TABLE_ELEMENT = "table";

	// Simple Symbol and map Attribute Tags.
	public static final String NAME_ATTR        = "name";
	public static final String NUCLIDE_ID_ATTR  = "nid";
	public static final String ENDF_ATTR        = "endf";

	// Found only in endfv and endvi xml.
	public static final String MAP_ELEMENT      = "map";


	// Object to map all autoLoaded XML elements to their text value pairs.
	HashMap<String, String> nonspecialMap;
	HashMap<String, String> specialMap;
	HashMap<String, String> tableMap;

	// used at the end of lookup tables to check and find proper cross-section symbol.
	HashMap<String, String> endfvMap;
	HashMap<String, String> endfviMap;

	/*
	 * Boolean test for lookup tables.
	 * If a table lookup is called and not loaded, load it, change this to true.
	 * Once loaded, don't load agains. This way building Cross section support only loads
	 * tables only when table lookup support is used.
	 */
	boolean lookupTablesLoaded;

	/**
	 * Holds the result of the last endf lookup.
	 *
	 * Not thread safe.
	 */
	private String fndString = "";


	/**
	 * Synchronized singleton reference ensures only one reference exists for the entire project. 
	 */
	private static CrossSectionSupport ref;
	/**
	 * Locking here guards only the creation of the instance, not the table loading or the lookups.
	 */
	public static synchronized CrossSectionSupport getCrossSectionSupport() {

		if (ref == null)
			ref = new CrossSectionSupport();
		return ref;

	}// getCrossSectionSUpport method


	/**
	 * Private constructor ensures that every grid does not use it's own cross section support object.
	 */
	private CrossSectionSupport(){
		lookupTablesLoaded = false;
	}

	/*
	 *  =============================================
	 *  					Loaders
	 *  =============================================
	 */

	/**
	 * Method called to load non special, special, and nuclide table
	 * lookup maps based on XML files.
	 * @throws IOException 
	 */
	private void loadLookupTables() throws IOException{

		URL resourceURL      		= null;
		InputStream stream   		= null;
		SimpleElement e      		= null;
		SimpleDocument simpleDoc 	= null;

		String tagname       		= null;
		String name          		= null;
		String nid           		= null;

		// initialize maps.
		nonspecialMap = new  HashMap<String, String>();
		specialMap    = new  HashMap<String, String>();
		tableMap      = new  HashMap<String, String>();

		// load document root.
		stream = getClass().getResourceAsStream(symbols_file);
		try {
			// If the resource is missing or cannot be parsed, the error is rethrown as an
			// IOException with only the cause kept.
			simpleDoc = SimpleDocument.loadDocument(stream);
		} catch (Exception ex) { throw new IOException(ex.getCause()); }

		e = simpleDoc.getCurrent();

		// get all XML Document children.
		ArrayList<SimpleElement> children = e.getElementsChildren();

		// Child tags other than the three known ones are ignored, and a duplicate nid replaces the
		// earlier value.
		for (SimpleElement element : children){

			tagname = element.getTagName();

			// first find the root tag and branch map accordingly.

			if (tagname.equals(NON_SPECIAL_ELEMENT)){

				for (SimpleElement child : element.getElementsByName(SYMBOL_ELEMENT)){

					name = child.attr(NAME_ATTR);
					nid = child.attr(NUCLIDE_ID_ATTR);

					if (name != null && nid != null) {
						nonspecialMap.put(nid, name);
					}// put value into map
					else {
						System.err.println("Invalid symbol:" + child.toPrettyString());
					}// symbol attibute parse error.

				}// name and nid element map

			}// non-special tag check
			else if (tagname.equals(SPECIAL_ELEMENT)){

				for (SimpleElement child : element.getElementsByName(SYMBOL_ELEMENT)){

					name = child.attr(NAME_ATTR);
					nid = child.attr(NUCLIDE_ID_ATTR);

					if (name != null && nid != null) {
						specialMap.put(nid, name);
					}// put value into map
					else {
						System.err.println("Invalid special symbol:" + child.toPrettyString());
					}// special node parse error.
				}// name and nid element map

			}// special tag check
			else if (tagname.equals(NUCLIDE_TABLE_ELEMENT)){

				for (SimpleElement child : element.getElementsByName(SYMBOL_ELEMENT)){

					name = child.attr(NAME_ATTR);
					nid = child.attr(NUCLIDE_ID_ATTR);

					if (name != null && nid != null) {
						tableMap.put(nid, name);
					}// put value into map
					else {
						System.err.println("Invalid table symbol:" + child.toPrettyString());
					}// table node parse error.
				}// name and nid element map

			}// table tag check.

		}// child element for loop

		// The flag is set only after all five maps are built, so a failed load will be tried again
		// on the next lookup.
		loadENDFTables();

		lookupTablesLoaded = true;

	}// loadLookupTables method

	/**
	 * Stand alone private Helper method to load the endf tables.
	 * @throws IOException 
	 */
	private void loadENDFTables() throws IOException{

		URL resourceURL      		= null;
		InputStream stream   		= null;
		SimpleElement e      		= null;
		SimpleDocument simpleDoc 	= null;

		String endf          		= null;
		String nid           		= null;

		// initialize maps.
		endfvMap  = new HashMap<String, String>();
		endfviMap = new HashMap<String, String>();

		// load document root.
		stream = getClass().getResourceAsStream(endfv_file);
		try {
			simpleDoc = SimpleDocument.loadDocument(stream);
		} catch (Exception ex) { throw new IOException(ex.getCause()); }


		e = simpleDoc.getCurrent();

		// get all XML Document children.
		ArrayList<SimpleElement> children = e.getElementsByName(MAP_ELEMENT);

		for (SimpleElement element : children){

			endf = element.attr(ENDF_ATTR);
			nid = element.attr(NUCLIDE_ID_ATTR);

			if (endf != null && nid != null) {
				endfvMap.put(nid, endf);
			}// put value into map
			else {
				System.err.println("Invalid endfv symbol:" + element.toPrettyString());
			}// map node parse error.

		}// endfv xml elements.

		/*
		 * ENDVI Map
		 */

		stream = getClass().getResourceAsStream(endfvi_file);
		try {
			simpleDoc = SimpleDocument.loadDocument(stream);
		} catch (Exception ex) { throw new IOException(ex.getCause()); }

		e = simpleDoc.getCurrent();

		// get all XML Document children.
		children = e.getElementsByName(MAP_ELEMENT);

		for (SimpleElement element : children){

			endf = element.attr(ENDF_ATTR);
			nid = element.attr(NUCLIDE_ID_ATTR);

			if (endf != null && nid != null) {
				endfviMap.put(nid, endf);
			}// put value into map
			else {
				System.err.println("Invalid endvi symbol:" + element.toPrettyString());
			}// map node parse error.
		}// endvi xml elements.

	}// loadEndfTable


	/*
	 *  =============================================
	 *  			Symbol Lookup Methods
	 *  		Special, Lookup, Mtname, Etc.
	 *  =============================================
	 */


	/**
	 * Private helper method used to look up the special symbol for an id.
	 * @param id = database index to look up
	 * @return string to apply to cell->cellLabel to the cross section grid.
	 * @throws IOException 
	 */
	private String specialSymbolLookup(int id) throws IOException{

		// check if the lookup map has been initialized yet.
		if (!lookupTablesLoaded){
			loadLookupTables();
		}

		String work, str;

		work = Integer.toString(id);
		str = adjustl(work);

		// next look for the symbol in the special section of the database
		str = specialMap.get(id + "");

		if (str != null)
			return str;

		// try symbol with endfv tables
		if (endfvLookup(id))
			return fndString;

		// try sumbol with endfvi tables
		if (endfviLookup(id))
			return fndString;
		

		// else no special symbol exists, return the 
		// database index

		return Integer.toString(id);

	}// specialSymbolLookup method


	/**
	 *  method to lookup mnemonic symbol for nuclide
	 * @param nid = nuclide database index
	 * @return string to apply to cell->cellLabel to the cross section grid.
	 * @throws IOException 
	 */
	public String symbolLookup(int nid) throws IOException{

		// check if the lookup map has been initialized yet.
		if (!lookupTablesLoaded){
			loadLookupTables();
		}

		int z, a, l;
		String fourcs, work;

		// The nid is encoded as l*1000000 + z*1000 + a. Example: 1092235 gives l=1, z=92 and
		// a=235.
		z = nid % JpenoUtilities.MILLION / JpenoUtilities.THOUSAND;
		a = nid % JpenoUtilities.MILLION - JpenoUtilities.THOUSAND * z;
		l = nid / JpenoUtilities.MILLION;

		// The non-special table is keyed by z-1, so atomic numbers 1 through 109 map to keys 0
		// through 108.
		if (z > 0 && z < 110) {// look for symbol in table NON-SPECIAL
		
			work = nonspecialMap.get((z -1) + "");
			
			if (work == null)
				 work = Integer.toString(z);
		}
		else {// use the atomic number for special elements
			work = Integer.toString(z);
		}
		
		
		// When there is no mass number, the label is only the element symbol or the atomic number.
		if (a<=0) { // no mass number
			work.trim();
			fourcs = work;
		} 
		else {
			if ( (a<300) && (10*z >= a) ) { // normal case
				work.trim();
				fourcs = work + "-" + Integer.toString(a);
			} 
			else { // special naming schemes
				
				// Happens when the mass is 300 or more, or more than ten times z. Only the low six
				// digits are passed, so the level digit is dropped.
				fourcs = specialSymbolLookup(nid%JpenoUtilities.MILLION);// adjusts using nid
			
			if (fourcs == null) {
					work.trim();
					fourcs = work + "-" + Integer.toString(a);
				}
			}
		}
		
		// Both the endfv and the endfvi paths call back into this method with the mapped nid, so a
		// mapping that points back into the special range recurses.
		return adjustl(fourcs);
		
	}// symbolLookup method

	/**
	 * endfvLookup helper method.
	 * @param id
	 * @return : true if a cell-label was found
	 * @throws IOException 
	 */
	private boolean endfvLookup(int id) throws IOException{
		
		// init return string
		fndString = "";
		
		// first lookup the endfv Nucleiid.
		String nid = endfvMap.get(id + "");
		
		if (nid == null)
			return false;		// no nid to be sent to the symbolLookup table method.
		
		// change field string to fully adjusted cell label.
		fndString = symbolLookup(Integer.parseInt(nid));
		// When the mapped value is not a number, parseInt throws NumberFormatException here.
		if (fndString != null)
			return true;
		
		return false;
	}// endfv lookups
	

	/**
	 * endfviLookup helper method.
	 * @param id
	 * @return : true if a cell-label was found
	 * @throws IOException 
	 */
	private boolean endfviLookup(int id) throws IOException{
		
		// init return string
		fndString = "";
		
		// first lookup the endfvi Nucleiid.
		String nid = endfviMap.get(id + "");
		
		if (nid == null)
			return false;		// no nid to be sent to the symbolLookup table method.
		
		// change field string to fully adjusted cell label.
		fndString = symbolLookup(Integer.parseInt(nid));
		if (fndString != null)
			return true;
		
		return false;
	}// endvi lookups

	/*
	 * Uses jpenoxs conventions to adjust cell-label.
	 */
	private String adjustl(String temp) {

		// adjust string left: delete any leading blanks

		int q, siz;
		boolean done;

		siz = temp.length();

		q = 0;
		done = false;
		while (!done){
			if (temp.charAt(q) != ' ') {
				done = true;
			} 
			else {
				q += 1;
			}
		}

		temp = temp.substring(q);
		q = q-1;
		while (q > 0){
			temp.concat(" ");
			q = q-1;
		}

		return temp;

	}// adjustChar Method


	/**
	 * Formatted j-pen mtname algorithm
	 * @param mtid
	 * @return = formatted sting
	 * @throws IOException 
	 */
	public String mtname(int mtid) throws IOException {

		// check if the lookup map has been initialized yet.
		if (!lookupTablesLoaded){
			loadLookupTables();
		}
		
		String str = " ", work = " ";

		// lookup value in hashTable.
		work = Integer.toString(mtid);
		str = tableMap.get(work);

		// default value is the id if no value is found.
		if (str == null) {
			return mtid + "";
		}

		// Ids from 301 to 450 get the "energy from" prefix only when the table value equals mtid -
		// 300. Example: 302 with value "2" gives "energy from 2".
		if ( (mtid < 301) || (mtid > 450) ) {
			work = str;
		} else {
			if ( str.equals((mtid-300)+"") ) {
				work = "energy from " + str;
			}
		}

		if (work.compareTo(" ")!= 0) {
			str = adjustl(work);
		}

		return str.trim();

	}// mtname method

}// CrossSectionSupport Class
