/*
 * Sorts color choices in ascending order of the int each one returns from getRGB.
 */
package norrera;

import java.util.Comparator;

public class ComponentCompareAscending implements Comparator
{
	public int compare(Object a, Object b)
	{
		int sizeA = ((NEWTDataModel.ColorChoice)a).getRGB();
		int sizeB = ((NEWTDataModel.ColorChoice)b).getRGB();
		return sizeA - sizeB;
	}
}
