/*
 * Reads a fixed-column text input file from a URL and extracts problem-size counts plus six
 * arrays: neutron and gamma group boundaries, mixture per zone, zone per interval, interval
 * boundaries and interval volumes. Every other block is skipped by counting its lines. Build a
 * header from the URL, then call read(), which walks the file once from top to bottom and fills
 * this object's fields. It then returns a new header built from those values, and the getters and
 * print() are meant for that returned header. Each block's line count comes from counts parsed
 * earlier, so the order of reads in read() must match the file layout exactly.
 */
package org.daltedor.io.datatypes.xsdrn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class XsdrnHeader
{
	private URL idffile;
	private String title;
	/**
	 * Geometry code; the value 2 changes how the quadrature block size and orderofscattering are
	 * computed in read().
	 */
	private int geometry;
	private int zones;
	private int intervals;
	/**
	 * A value of 3 here or in rightalbedo makes read() skip one extra block sized by totalgroups.
	 */
	private int leftalbedo;
	private int rightalbedo;
	/**
	 * Drives the sizes of the three mixing-table blocks that read() skips.
	 */
	private int mixingtable;
	private int angularquadrature;
	/**
	 * For geometry 2, read() overwrites this with a converted value, so the getter returns the
	 * converted number and not the one in the file.
	 */
	private int orderofscattering;
	/**
	 * When nonzero, two extra blocks sized by this count are skipped.
	 */
	private int activities;
	private int intervalswitch;
	private int totalgroups;
	private int energygroups;
	/**
	 * When 0, read() reads no gamma section at all.
	 */
	private int gammagroups;
	/**
	 * Holds one entry per zone, so its length equals zones.
	 */
	private int[] mixture_by_zone;
	/**
	 * Holds one entry per mesh interval, so its length equals intervals.
	 */
	private int[] zone_by_interval;
	/**
	 * Holds energygroups+1 boundaries.
	 */
	private Double[] energy_bounds;
        /**
         * Holds gammagroups+1 boundaries, and is only assigned when gammagroups is nonzero.
         */
        private Double[] gamma_bounds;
	/**
	 * Holds intervals+1 boundaries; volumes hold intervals entries.
	 */
	private Double[] interval_bounds;
	private Double[] interval_volumes;
	

        /**
         * Only the URL is set; counts are zero and arrays are null until read() runs on this
         * object.
         */
        public XsdrnHeader(URL idf){
          idffile = idf;
	}

	
	/**
	 * Stores each argument as given; arrays are kept by reference, so the header returned by
	 * read() shares its arrays with the header that produced it.
	 */
	public XsdrnHeader(URL idf,String t,int ige,int izm,int im,int la,int ra,int ms,int isn,int isct,int iaz,int iai,int tg,int eg,int gg,int[] mbz,int[] zbi,Double[] eb,Double[] gb,Double[] ib,Double[] iv){
          idffile  = idf;
          title 	= t;
          geometry  = ige;
          zones	= izm;
          intervals  = im;
          leftalbedo  = la;
          rightalbedo  = ra;
          mixingtable  = ms;
          angularquadrature  = isn;
          orderofscattering  = isct;
          activities  = iaz;
          intervalswitch  = iai;
          totalgroups  = tg;
	  energygroups  = eg;
	  gammagroups  = gg;
	  mixture_by_zone	= mbz;
	  zone_by_interval	= zbi;
          energy_bounds	= eb;
          gamma_bounds	= gb;
          interval_bounds= ib;
          interval_volumes= iv;
	}
	
	
	/**
	 * Parses the file line by line in one forward pass. Data blocks are skipped by reading exactly
	 * as many lines as their entry counts imply, so one wrong count shifts every later block.
	 */
	public XsdrnHeader read() throws IOException
	{
          // Kept in a local variable, so the title reaches only the returned header and is never
          // stored on this object.
          String title2=""; 
		
		try {
			InputStream in = idffile.openStream();
										
	      	// InputStreamReader without a charset argument decodes with the platform default
	      	// charset.
	      	InputStreamReader isr=new InputStreamReader(in);										
	      										
			BufferedReader br=new BufferedReader(isr);
			
		    int stringstart,stringend;

					    
		    /* TITLE OF THE PROBLEM TO BE ANALYZED */
		    title2 = br.readLine().trim();
										
					    
		    /* LABEL LINE, SKIPPED */ 
					    
		    br.readLine();
					    
			/*
		    GEOMETRY TYPE, NUMBER OF ZONES, NUMBER OF MESH INTERVALS, LEFT AND
		    RIGHT BOUNDARY CONDITIONS, MIXING TABLE LENGTH, ANGULAR QUADRATURE
		    AND ORDER OF SCATTERING, EACH IN A 12-COLUMN INTEGER FIELD
		    */

		    String nextline = br.readLine();
					 	
		    // Each field occupies exactly 12 columns and is trimmed before parsing, so the line
		    // must be at least 108 characters long or substring throws.
		    geometry = Integer.parseInt(nextline.substring(0,12).trim());
		    zones = Integer.parseInt(nextline.substring(12,24).trim());
		    intervals = Integer.parseInt(nextline.substring(24,36).trim());
		    leftalbedo = Integer.parseInt(nextline.substring(36,48).trim());
		    rightalbedo = Integer.parseInt(nextline.substring(48,60).trim());
		    // Columns 60 to 72 are not read; the mixing table length starts at column 72.
		    mixingtable = Integer.parseInt(nextline.substring(72,84).trim());
		    angularquadrature = Integer.parseInt(nextline.substring(84,96).trim());
		    orderofscattering = Integer.parseInt(nextline.substring(96,108).trim());
								
					    
		    /*
		    ACTIVITY CALCULATION CONTROL (IF NONZERO, ACTIVITY BLOCKS FOLLOW)
		    AND MESH INTERVAL ON/OFF SWITCH, FIVE LINES FURTHER DOWN */


		    br.readLine();
		    // Four lines are skipped and the fifth carries the activity fields.
		    br.readLine();
		    br.readLine();
		    br.readLine();
					    
		    nextline=br.readLine();
									
		    // intervalswitch takes everything from column 108 to the end of the line, whatever its
		    // width.
		    activities = Integer.parseInt(nextline.substring(96,108).trim());
		    intervalswitch = Integer.parseInt(nextline.substring(108).trim());

									
									
		    /*
		    LINES NOT NEEDED FOR THE HEADER */
									
		    br.readLine();
		    // Seven lines lie between the activity line and the group-count line.
		    br.readLine();
		    br.readLine();
		    br.readLine();
		    br.readLine();
		    br.readLine();
		    br.readLine();							
					    
		    /*
		    TOTAL GROUP NUMBER, ENERGY GROUP NUMBER, GAMMA-RAY GROUPS
		    IN 12-COLUMN INTEGER FIELDS */

		    nextline = br.readLine();
					 	
		    // These three counts size the energy, gamma and total-group blocks further down.
		    totalgroups = Integer.parseInt(nextline.substring(0,12).trim());
		    energygroups = Integer.parseInt(nextline.substring(12,24).trim());
		    gammagroups = Integer.parseInt(nextline.substring(24,36).trim());
								
		    /*
		    SKIP TO THE 'mixture numbers' LABEL, THEN OVER THE MIXING TABLE
		    BLOCKS. EACH BLOCK IS A LABEL LINE FOLLOWED BY ITS DATA ROWS. */
									
		    do {
		    	// Lines are trimmed before comparing, so indentation around the label does not
		    	// matter. If the label never appears, readLine returns null at end of file and
		    	// trim throws a NullPointerException.
		    	nextline = br.readLine().trim(); 
		    }
		    while(!nextline.equals("mixture numbers"));
										
										
		    // This skip pattern reads max(1, ceil(n/10)) rows. For mixingtable 25, 25/10 is 2, so
		    // the loop runs i = 0..2 and reads 3 rows. For 20, the last pass breaks on remainder
		    // 0, so it reads 2 rows. For 5 or 0, it reads a single row.
		    if (mixingtable/10 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= (mixingtable/10); i++)
			{
					if(i == (mixingtable/10))
						if(mixingtable%10 == 0)
							break;							
					br.readLine();							
				}							
										
		   	// Label line of the second mixing-table block, which uses the same 10-per-line layout.
		   	br.readLine();
							
			if (mixingtable/10 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= (mixingtable/10); i++)
			{
					if(i == (mixingtable/10))
						if(mixingtable%10 == 0)
							break;							
					br.readLine();							
				}							
			
		    br.readLine();

					    
		    // The third mixing-table block packs 8 entries per line instead of 10.
		    if (mixingtable/8 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= (mixingtable/8); i++)
			{
					if(i == (mixingtable/8))
						if(mixingtable%8 == 0)
							break;							
					br.readLine();							
				}							
					    
		    /*
		    NEUTRON ENERGY GROUP BOUNDARIES, 8 FIELDS OF 15 COLUMNS PER LINE */
		    
		    br.readLine();
			// There is one boundary more than the group count. For energygroups 27, this gives 28
			// values on ceil(28/8) = 4 rows.
			energy_bounds = new Double[(energygroups+1)];
		    int index = 0; 
			// With fewer than 8 values, everything sits on one row.
			if((energygroups+1)/8 == 0){
			    nextline = br.readLine();
		            for(int i=0;i<8;i++){
			        stringstart=15*i;
			        stringend=15*(i+1);
		                energy_bounds[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
			        // index equal to energygroups marks the last boundary, so the rest of the row
			        // is ignored.
			        if(index==energygroups)
			           break;
			        index++; 
			     }
			}
			else
				for (int i = 0; i <= ((energygroups+1)/8); i++)
			{
					// In the 28-value example, rows 0 to 2 fill indices 0..23 and row 3 fills
					// 24..27. When the count is an exact multiple of 8, the extra pass breaks
					// before reading.
					if(i == ((energygroups+1)/8))
						if((energygroups+1)%8 == 0)
							break;		
					nextline = br.readLine();
		            for(int j=0;j<8;j++)
		            {
				      stringstart=15*j;
				      stringend=15*(j+1);
		              // Field j spans columns 15*j to 15*(j+1).
		              energy_bounds[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
				      if(index==energygroups)
					     break;
					  index++; 
					}							
				}							
					    
		    /*
		    BLOCKS SIZED BY THE NUMBER OF ENERGY GROUPS, SKIPPED */
					    		    
			   br.readLine();

							
		    // Two blocks follow, sized energygroups+1 and energygroups at 8 per line, each
		    // preceded by its label line.
		    if ((energygroups+1)/8 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= ((energygroups+1)/8); i++)
			{
					if(i == ((energygroups+1)/8))
						if((energygroups+1)%8 == 0)
							break;							
					br.readLine();							
				}							
					    
		    br.readLine();

					    
		    if (energygroups/8 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= (energygroups/8); i++)
			{
					if(i == (energygroups/8))
						if(energygroups%8 == 0)
							break;			
					br.readLine();
				}
								
             
             /*
 		    GAMMA-RAY GROUP BOUNDARIES, 8 FIELDS OF 15 COLUMNS PER LINE */
 		   if(gammagroups != 0){
 		    // The whole gamma section, label lines included, is present only for a nonzero gamma
 		    // count. Otherwise nothing is read, and gamma_bounds stays null for a header built
 		    // from the URL alone.
 		    br.readLine();
 		    // Same row layout as the energy boundaries: gammagroups+1 values, 8 fields of 15
 		    // columns per row.
 		    gamma_bounds = new Double[(gammagroups+1)];
 		    index = 0;
 			if((gammagroups+1)/8 == 0){
 			    nextline = br.readLine();
 		            for(int i=0;i<8;i++){
 			        stringstart=15*i;
 			        stringend=15*(i+1);
 		                gamma_bounds[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
 			        if(index==gammagroups)
 			           break;
 			        index++; 
 			     }
 			}
 			else
 				for (int i = 0; i <= ((gammagroups+1)/8); i++)
 			{
 					if(i == ((gammagroups+1)/8))
 						if((gammagroups+1)%8 == 0)
 							break;		
 					nextline = br.readLine();
 		            for(int j=0;j<8;j++)
 		            {
 				      stringstart=15*j;
 				      stringend=15*(j+1);
 		              gamma_bounds[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
 				      if(index==gammagroups)
 					     break;
 					  index++; 
 					}							
 				}
								
             
             /*
 		    BLOCKS SIZED BY THE NUMBER OF GAMMA-RAY GROUPS, SKIPPED */

 		    br.readLine();

 					    
 		    // Skipped blocks mirror the energy ones, sized gammagroups+1 and gammagroups.
 		    if ((gammagroups+1)/8 == 0)
 			br.readLine();
 		    else 
 		    	for (int i = 0; i <= ((gammagroups+1)/8); i++)
 			{
 					if(i == ((gammagroups+1)/8))
 						if((gammagroups+1)%8 == 0)
 							break;							
 					br.readLine();							
 				}
 					    
 		    br.readLine();

 					    
 		    if (gammagroups/8 == 0)
 			br.readLine();
 		    else 
 		    	for (int i = 0; i <= (gammagroups/8); i++)
 			{
 					if(i == (gammagroups/8))
 						if(gammagroups%8 == 0)
 							break;			
 					br.readLine();
 				}
 		   }
		   

			/*
		    BLOCKS SIZED BY THE TOTAL NUMBER OF GROUPS, SKIPPED */
					    
		    br.readLine();
					    
		    // Three blocks sized totalgroups are skipped, each a label line plus
		    // ceil(totalgroups/10) rows, with at least one row.
		    if (totalgroups/10 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= (totalgroups/10); i++)
			{
					if(i == (totalgroups/10))
						if(totalgroups%10 == 0)
							break;							
					br.readLine();
				}				
					     
		    br.readLine();
		    
					    
		    if (totalgroups/10 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= (totalgroups/10); i++)
			{
					if(i == (totalgroups/10))
						if(totalgroups%10 == 0)
							break;							
					br.readLine();
				}				
					    
		    br.readLine();
					    
		    if (totalgroups/10 == 0)
			br.readLine();
		    else 
		    	for (int i = 0; i <= (totalgroups/10); i++)
			{
					if(i == (totalgroups/10))
						if(totalgroups%10 == 0)
							break;							
					br.readLine();
				}				
			    
		    // Boundary code 3 adds a block of totalgroups values at 8 per line. The right-side
		    // block is read before the left-side one, and the file must follow that order.
		    if (rightalbedo == 3)
		    {
		    	br.readLine();

			    if (totalgroups/8 == 0)
		        	br.readLine();
		        else 
		    		for (int i = 0; i <= (totalgroups/8); i++)
				{
						if(i == (totalgroups/8))
							if(totalgroups%8 == 0)
								break;							
						br.readLine();
					}				
			}
    
		    // Same extra block for the left boundary, read after any right-side block.
		    if (leftalbedo == 3)
		    {						    
					br.readLine();

					if (totalgroups/8 == 0)
				        br.readLine();
				    else 
				    	for (int i = 0; i <= (totalgroups/8); i++)
					{
						if(i == (totalgroups/8))
							if(totalgroups%8 == 0)
								break;							
						br.readLine();
					}	 							
			}
				    
		    /*
		    MIXTURE NUMBER BY ZONE, 10 FIELDS OF 12 COLUMNS PER LINE */
					    
		    br.readLine();
		    
			    // The zones mixture numbers use 10 fields of 12 columns. For zones 23, this is 3
			    // rows holding 10, 10 and 3 values.
			    index = 0; 
				mixture_by_zone = new int[zones];
				if((zones)/10 == 0){
				    nextline = br.readLine();
			            for(int i=0;i<10;i++){
				        stringstart=12*i;
				        stringend=12*(i+1);
			                mixture_by_zone[index] = Integer.parseInt(nextline.substring(stringstart,stringend).trim());
				        // Reading stops at zones-1, the last valid index, so trailing fields on
				        // the final row are ignored.
				        if(index==(zones-1))
				           break;
				        index++; 
				     }
				}
				else
					for (int i = 0; i <= (zones/10); i++)
				{
						if(i == (zones/10))
							if((zones%10) == 0)
								break;		
						nextline = br.readLine();
			            for(int j=0;j<10;j++)
			            {
					      stringstart=12*j;
					      stringend=12*(j+1);
			              mixture_by_zone[index] = Integer.parseInt(nextline.substring(stringstart,stringend).trim());
					      if(index==(zones - 1))
						     break;
						  index++; 
						}							
					}
					
					// Label line, then a block of ceil(zones/10) rows, at least one, is skipped.
					br.readLine();


			    if (zones/10 == 0)
				br.readLine();
			    else 
			    	for (int i = 0; i <= (zones/10); i++)
				{
						if(i == (zones/10))
							if(zones%10 == 0)
								break;							
						br.readLine();
					}				
					    
	    	// Two blocks sized by activities are present only for a nonzero count, each a label
	    	// plus ceil(activities/10) rows.
	    	if (activities != 0)
		    {
				br.readLine();

				if (activities/10 == 0)
				    br.readLine();
			    else 
			   		for (int i = 0; i <= (activities/10); i++)
					{
						if(i == (activities/10))
							if(activities%10 == 0)
								break;							
						br.readLine();
					}				
		    }

	// Second activity block, with the same size and layout as the first.
	if (activities != 0)
	    {			
				br.readLine();

				if (activities/10 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= (activities/10); i++)
					{
						if(i == (activities/10))
							if(activities%10 == 0)
								break;							
						br.readLine();
					}		
		}
	    /*
	    BLOCKS SIZED BY THE NUMBER OF QUADRATURE DIRECTIONS, SKIPPED.
	    FOR GEOMETRY 2 THE ORDER OF SCATTERING IS CONVERTED AS WELL. */
	    		int mm;
	    		// For geometry 2, angularquadrature 8 gives mm = 8*12/4 = 24, and
	    		// orderofscattering 3 becomes 3*7/4 = 5 by integer division. Other geometries use
	    		// mm = angularquadrature+1, for example 9.
	    		if (geometry == 2)
				{
					orderofscattering = (orderofscattering*(orderofscattering+4)/4);
					mm = (angularquadrature*(angularquadrature+4)/4);
				}
				else
					mm = angularquadrature+1;
					       
				// Five blocks follow, each with a label: three of mm values at 8 per line, one of
				// mm at 10 per line, and one of mm*orderofscattering at 8 per line.
				br.readLine();
									    
				if (mm/8 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= mm/8; i++)
					{
						if(i == (mm/8))
							if(mm%8 == 0)
								break;							
						br.readLine();								
					}							

			    br.readLine();
								    
				if (mm/8 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= mm/8; i++)
					{
						if(i == (mm/8))
							if(mm%8 == 0)
								break;							
						br.readLine();								
					}							

			    br.readLine();
								    
				if (mm/8 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= mm/8; i++)
					{
						if(i == (mm/8))
							if(mm%8 == 0)
								break;							
						br.readLine();								
					}							

			    br.readLine();
								    
				if (mm/10 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= mm/10; i++)
					{
						if(i == (mm/10))
							if(mm%10 == 0)
								break;							
						br.readLine();								
					}							

			    br.readLine();
								    
				// The product uses orderofscattering after any geometry-2 conversion above.
				if ((mm*orderofscattering)/8 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= ((mm*orderofscattering)/8); i++)
					{
						if(i == ((mm*orderofscattering)/8))
							if((mm*orderofscattering)%8 == 0)
								break;							
						br.readLine();								
					}							

			    // Label line that comes before the interval boundaries.
			    br.readLine();										    
			    
							    
				/*
				MESH INTERVAL BOUNDARIES, 8 FIELDS OF 15 COLUMNS PER LINE */
			    interval_bounds = new Double[(intervals+1)];
			    // There are intervals+1 boundaries, parsed with the same 8-by-15-column layout as
			    // the energy boundaries.
			    index = 0; 
				if((intervals+1)/8 == 0){
				    nextline = br.readLine();
			            for(int i=0;i<8;i++){
				        stringstart=15*i;
				        stringend=15*(i+1);
			                interval_bounds[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
				        if(index==intervals)
				           break;
				        index++; 
				     }
				}
				else
					for (int i = 0; i <= ((intervals+1)/8); i++)
				{
						if(i == ((intervals+1)/8))
							if((intervals+1)%8 == 0)
								break;		
						nextline = br.readLine();
			            for(int j=0;j<8;j++)
			            {
					      stringstart=15*j;
					      stringend=15*(j+1);
			              interval_bounds[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
					      if(index==intervals)
						     break;
						  index++; 
						}							
					}

			    // Label line, then a block of ceil(intervals/8) rows, at least one, is skipped.
			    br.readLine();
								    
				if (intervals/8 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= (intervals/8); i++)
					{
						if(i == (intervals/8))
							if(intervals%8 == 0)
								break;							
						br.readLine();								
					}
			    
				
				
				/*
				ZONE NUMBER OF EACH MESH INTERVAL, 10 FIELDS OF 12 COLUMNS PER LINE */

			    br.readLine();
			    // There is one zone number per interval, 10 fields of 12 columns per row, and the
			    // last one read is at index intervals-1.
			    zone_by_interval = new int[intervals];
			    index = 0; 
				if(intervals/10 == 0){
				    nextline = br.readLine();
			            for(int i=0;i<10;i++){
				        stringstart=12*i;
				        stringend=12*(i+1);
			                zone_by_interval[index] = Integer.parseInt(nextline.substring(stringstart,stringend).trim());
				        if(index==(intervals-1))
				           break;
				        index++; 
				     }
				}
				else
					for (int i = 0; i <= (intervals/10); i++)
				{
						if(i == (intervals/10))
							if(intervals%10 == 0)
								break;		
						nextline = br.readLine();
			            for(int k=0;k<10;k++)
			            {
					      stringstart=12*k;
					      stringend=12*(k+1);
			              zone_by_interval[index] = Integer.parseInt(nextline.substring(stringstart,stringend).trim());
					      if(index==(intervals-1))
						     break;
						  index++; 
						}							
					}							

			    // Label line, then a block of ceil((intervals+1)/8) rows is skipped before the
			    // volumes.
			    br.readLine();
				if ((intervals+1)/8 == 0)
				    br.readLine();
			    else 
			    	for (int i = 0; i <= ((intervals+1)/8); i++)
					{
						if(i == ((intervals+1)/8))
							if((intervals+1)%8 == 0)
								break;		
						br.readLine();								
					}										    

			    /*
				MESH INTERVAL VOLUMES, 8 FIELDS OF 15 COLUMNS PER LINE */

			    br.readLine();
		            // There is one volume per interval, 8 fields of 15 columns per row.
		            interval_volumes = new Double[intervals];
			    index = 0; 
				if(intervals/8 == 0){
				    nextline = br.readLine();
			            for(int i=0;i<8;i++){
				        stringstart=15*i;
				        stringend=15*(i+1);
			                interval_volumes[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
				        if(index==(intervals-1))
				           break;
				        index++; 
				     }
				}
				else
					for (int i = 0; i <= (intervals/8); i++)
				{
						if(i == (intervals/8))
							if(intervals%8 == 0)
								break;		
						nextline = br.readLine();
			            for(int k=0;k<8;k++)
			            {
					      stringstart=15*k;
					      stringend=15*(k+1);
			              interval_volumes[index] = Double.valueOf(nextline.substring(stringstart,stringend).trim());
					      if(index==(intervals-1))
						     break;
						  index++; 
						}							
					}										    
			  	
			  // The stream is closed only when the whole pass succeeds.
			  in.close();

			}
			catch (IOException io)
			{
				// An IOException is reported here and not rethrown, so read() still returns a
				// header built from whatever was parsed before the failure. Number-format,
				// substring-range and null-line exceptions are unchecked and leave read()
				// uncaught.
				System.err.println("IO Exception");
				io.printStackTrace();
			}	
		// Values are taken from this object's fields, now set by the pass above, plus the local
		// title.
		XsdrnHeader data = new XsdrnHeader(idffile,title2,geometry,zones,intervals,leftalbedo,rightalbedo,mixingtable,angularquadrature,orderofscattering,activities,intervalswitch,totalgroups,energygroups,gammagroups,mixture_by_zone,zone_by_interval,energy_bounds,gamma_bounds,interval_bounds,interval_volumes);

		return data;	
        }

	
	public URL getIDFFile()
	{
		return idffile;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public int getGeometry()
	{
		return geometry;
	}
	
	
	public int getZones()
	{
		return zones;
	}
	
	public int getIntervals()
	{
		return intervals;
	}
	
	
	public int getLeftAlbedo()
	{
		return leftalbedo;
	}
	
	public int getRightAlbedo()
	{
		return rightalbedo;
	}
	
	
	public int getMixingTable()
	{
		return mixingtable;
	}
	
	
	public int getAngularQuadrature()
	{
		return angularquadrature;
	}
	
	
	public int getOrderOfScattering()
	{
		return orderofscattering;
	}
	
	
	public int getActivities()
	{
		return activities;
	}
		
		
	public int getIntervalSwitch()
	{
		return intervalswitch;
	}
	
	public int getTotalGroups()
	{
		return totalgroups;
	}
	
	public int getEnergyGroups()
	{
		return energygroups;
	}
			
	public int getGammaGroups()
	{
		return gammagroups;
	}
	
	/**
	 * Index is 0-based and ranges up to energygroups.
	 */
	public Double getEnergyBounds(int i)
	{
		return energy_bounds[i];
	}
	
	/**
	 * Returns the internal array itself, so changes made by a caller show up in this header.
	 */
	public Double[] getEnergyBounds()
	{
		return energy_bounds;
	}
	
	/**
	 * Only usable when gammagroups is nonzero; otherwise the array may be null.
	 */
	public Double getGammaBounds(int i)
	{
		return gamma_bounds[i];
	}
	
	public Double[] getGammaBounds()
	{
		return gamma_bounds;
	}
	
	/**
	 * Index is 0-based, so zone 1 is at index 0.
	 */
	public int getMixtureByZones(int i)
	{
		return mixture_by_zone[i];
	}
	
	public int[] getMixtureByZones()
	{
		return mixture_by_zone;
	}
	
	public Double getIntervalBounds(int i)
	{
		return interval_bounds[i];
	}
	
	
	public Double[] getIntervalBounds()
	{
		return interval_bounds;
	}
	
	/**
	 * Index is 0-based over intervals; each value is a zone number as written in the file.
	 */
	public int getZoneByIntervals(int i)
	{
		return zone_by_interval[i];
	}			
	
	public int[] getZoneByIntervals()
	{
		return zone_by_interval;
	}			
		
	public Double getIntervalVolumes(int i)
	{
		return interval_volumes[i];
	}
	
	public Double[] getIntervalVolumes()
	{
		return interval_volumes;
	}
	
		/**
		 * Needs every array except gamma_bounds to be set, so it is meant for a header returned by
		 * read().
		 */
		public void print()
	{		 
		System.out.println("*************************From XsdrnHeader*************************");	
		System.out.println(idffile.getPath() + " is the path of the '.idf' file");
		System.out.println(title + " is the title");
		System.out.println(geometry + " is number of geometry");
		System.out.println(zones + " is number of zones");
		System.out.println(intervals + " is number of intervals");		
		System.out.println(leftalbedo + " is number of left albedo");
		System.out.println(rightalbedo + " is number of right albedo");
		System.out.println(mixingtable + " is mixing table length");
		System.out.println(angularquadrature + " is angular quadrature");
		System.out.println(orderofscattering + " is order of scattering");
		System.out.println(activities + " is number of activities");
		System.out.println(intervalswitch + " is activity by interval on/off (1/0) switch");
		System.out.println(totalgroups + " is number of total groups");
		System.out.println(energygroups + " is number of energy groups");
		System.out.println(gammagroups + " is number of gamma groups");

		for(int i=0;i<mixture_by_zone.length;i++)
	        System.out.println(mixture_by_zone[i] + " is " + (i+1) + " of " + mixture_by_zone.length + " in the 'mixture by zone' array");
		
		for(int i=0;i<zone_by_interval.length;i++)
	        System.out.println(zone_by_interval[i] + " is " + (i+1) + " of " + zone_by_interval.length +" in the 'zone by interval' array");
		
		for(int i=0;i<energy_bounds.length;i++)
	        System.out.println(energy_bounds[i] + " is " + (i+1) + " of " + energy_bounds.length +" in the 'neutron energy group boundaries' array");
       
	     // Gamma boundaries exist only for a nonzero gamma count, so this guard keeps the loop off
	     // an unassigned array.
	     if(gammagroups != 0){
	         for(int i=0;i<gamma_bounds.length;i++)
	       	System.out.println(gamma_bounds[i] + " is " + (i+1) + " of " + gamma_bounds.length +" in the 'gamma energy group boundaries' array");       
	     }

		for(int i=0;i<interval_bounds.length;i++)
	        System.out.println(interval_bounds[i] + " is " + (i+1) + " of " + interval_bounds.length + " in the 'interval boundaries' array");
		
		for(int i=0;i<interval_volumes.length;i++)
	        System.out.println(interval_volumes[i] + " is " + (i+1) + " of " + interval_volumes.length + " in the 'interval volumes' array");   
	}
}
