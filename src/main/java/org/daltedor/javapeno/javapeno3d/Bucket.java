/*
 * Keeps a named list of objects in ascending order: every add appends and then re-sorts the whole
 * list with a bottom-up merge sort that passes runs back and forth between the list and a scratch
 * list. Two AmpxBucketObject items are ordered by the compareTo of their nuclides, any other pair
 * by their toString strings, and the bucket's own toString is its name.
 */
package org.daltedor.javapeno.javapeno3d;

import java.util.ArrayList;

import org.daltedor.io.datatypes.ampx.AmpxBucketObject;

/*
* This contains objects that are kept sorted together.
*/

public class Bucket {

    ArrayList<Object> objectArray;
    String name;

    public Bucket(String n, Object obj) {

        name=n;
        objectArray=new ArrayList<Object>();
        objectArray.add(obj);

    }

    public Bucket (String n) {

        objectArray=new ArrayList<Object>();
        name=n;


    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name=n;
    }

    public int getCount() {
        return objectArray.size();

    }
    
    public void sort() {

        mergeSort();
    }

    public void add(Object obj) {

        objectArray.add(obj);
        sort();


    }

    /**
     * Each loop turn does two passes, list to scratch and then scratch back to list, so the sorted
     * result always ends in objectArray. For 3 items: run size 1 merges items 0 and 1 into scratch
     * and copies item 2; run size 2 merges 0..1 with 2 back into the list; run size 4 stops the
     * loop.
     */
    protected void mergeSort() {

        ArrayList<Object> tempArray = new ArrayList<Object>(objectArray.size());
        int segSize=1;

        while (segSize < objectArray.size()) {

          mergePass(objectArray, tempArray, segSize, objectArray.size());
          segSize += segSize;
          mergePass(tempArray, objectArray, segSize, objectArray.size());
          segSize += segSize;
        }

    }


    protected void mergePass(ArrayList<Object> initList,
                                                 ArrayList<Object> resultList, int seg, int n) {

        int i;

        for(i=0; i<=n-2*seg; i+=2*seg) {

          merge(initList, resultList, i, i+seg-1, i+2*seg-1);


        }

        // Tail after the full pairs: a run with a shorter partner is merged, while a lone run of
        // at most seg items is copied as it is.
        if(i+seg < n) {
          merge(initList, resultList, i, i+seg-1, n-1);
        }
        else {
          for(int j=i; j<=n-1; j++) {
              // The scratch list starts empty, so the first pass grows it by add in index order;
              // later passes overwrite it by set.
              if(j>=resultList.size()){
                  resultList.add(initList.get(j));
              } else {
                  resultList.set(j,initList.get(j));
              }
          }
        }

    }

    /*
     *This could be simplified by using an interface.
     */
    protected void merge(ArrayList<Object> initList,
               ArrayList<Object> mergedList, int low, int mid, int high) {

        int i,j,k;

        i=low;
        j=mid+1;
        k=low;


        // Ties take the left item, so equal items keep their relative order.
        while(i<=mid && j<=high) {

        boolean compare = false;

            if(initList.get(i) instanceof AmpxBucketObject && initList.get(j) instanceof AmpxBucketObject) {
              compare =  ((AmpxBucketObject)initList.get(i)).getNuclide().compareTo(((AmpxBucketObject)initList.get(j)).getNuclide())<=0;
            } else {
              compare = initList.get(i).toString().compareTo(initList.get(j).toString())<=0;
            }


          if(compare) {
              if(k>=mergedList.size()) {
                  mergedList.add(initList.get(i));
                  i++;
                  k++;
              } else {
                  mergedList.set(k++, initList.get(i++));
              }
          }
          else {
              if(k>=mergedList.size()) {
                  mergedList.add(initList.get(j));
                  j++;
                  k++;
              } else {
                  mergedList.set(k++, initList.get(j++));
              }
          }
        }
        while(i<=mid) {
                        if(k>=mergedList.size()) {
                  mergedList.add(initList.get(i));
                  i++;
                  k++;
              } else {
                  mergedList.set(k++, initList.get(i++));
              }
          }

        while(j<=high) {
                        if(k>=mergedList.size()) {
                  mergedList.add(initList.get(j));
                  j++;
                  k++;
              } else {
                  mergedList.set(k++, initList.get(j++));
              }
          }


    }

    @Override
    public String toString() {


        return name;
    }

    public Object getItem(int num) {
        return objectArray.get(num);
    }


}
