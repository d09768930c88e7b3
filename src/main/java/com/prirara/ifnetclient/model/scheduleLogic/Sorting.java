package com.prirara.ifnetclient.model.scheduleLogic;

/**
 * Merge sort helpers for schedules and change times
 */
public final class Sorting
{
    /**
     *  Sorts the change times ascending and reorders the values alongside. Stable in order.
     */
    public static void SortChangeTimes(long[] changeTimes, double[] values)
    {
        // If either array is null nothing happens. Values must be at least as long as changeTimes.
        if (changeTimes != null && values != null)
        {
            int[][] indexedChangeTimes = new int[changeTimes.length][];
            double[] tempValues = values.clone();
            for (int i = 0; i < changeTimes.length; i++)
            {
                // Each pair is {original index, time}. Casting to int cuts off times above
                // Integer.MAX_VALUE.
                indexedChangeTimes[i] = new int[] {i, (int)changeTimes[i] };
            }

            // Sorting index-time pairs lets the values follow their times.
            MergeSort(indexedChangeTimes);

            for (int i = 0; i < changeTimes.length; i++)
            {
                // Writes back the int-cast time, not the original long.
                changeTimes[i] = indexedChangeTimes[i][1];
                // Uses a copy because values is overwritten while the old order is still read.
                values[i] = tempValues[indexedChangeTimes[i][0]];
            }
        } 
    } //SortChangeTimes()

    /** Orders the schedules by their priority value */
    public static void SortByPriority(ISchedule[] exceptionalDays)
    {
    	if (null == exceptionalDays){
			return;
		}
    	// Sorts ascending by getPriority.
    	MergeSort(exceptionalDays);
    } //SortByPriority()

    private static void MergeSort(final Object[] array) {

        final int length = array.length;
        // if the array has one or zero elements then it is already sorted, so
        // don't do anything
        if (length <= 1) return;
        // With 5 elements, 2 go left and 3 go right; Merge works out the same sizes.
        final int middle = length / 2;
        // split the array into left and right
        final Object[] leftPart = new Object[middle];
        final Object[] rightPart = new Object[length - middle];
        int j = 0;
        for (int i = 0; i < length; i++) {
            if (i < middle) {
                leftPart[i] = array[i];
            } else {
                rightPart[j] = array[i];
                j++;
            }
        }
        // recurse
        MergeSort(leftPart); 
        MergeSort(rightPart);
        // merge right and left parts and store them in the ORDERED initial array
        Merge (leftPart, rightPart, array);
    } //MergeSort()

    private static void Merge(final Object[] leftPart, final Object[] rightPart, final Object[] initialArray) {

        // Sizes are recomputed with the same split as MergeSort, so they match the parts.
        final int leftSize = initialArray.length / 2;
        final int rightSize = initialArray.length - leftSize;
        int i = 0;
        int l = 0;
        int r = 0;

        // merge in order, then continue from where the ordered merge stopped
        int[] indices = AddInOrder(leftPart, rightPart, initialArray, leftSize, rightSize, l, r, i);
        AppendSurplus(leftPart, rightPart, initialArray, leftSize, rightSize, indices[0], indices[1], indices[2]);
    } //Merge()

    /** Returns the left, right and result indices reached */
    static int[] AddInOrder(final Object[] leftPart, final Object[] rightPart, final Object[] initialArray, final int leftSize, final int rightSize, int l, int r, int i)
    {
        while (l < leftSize && r < rightSize) {
            // Takes from the left unless it is strictly greater, so equal items keep their order
            // and the sort is stable.
            if (!Compare(leftPart[l], rightPart[r])) {
                initialArray[i] = leftPart[l];
                l++;
            } else {
                initialArray[i] = rightPart[r];
                r++;
            }
            i++;
        }
        return new int[] {l, r, i};
    }

    static void AppendSurplus(final Object[] leftPart, final Object[] rightPart, final Object[] initialArray, final int leftSize, final int rightSize, int l, int r, int i)
    {
        // make sure we add the surplus elements from left and right part into
        // the result array:
        while (l < leftSize) {
            initialArray[i] = leftPart[l];
            l++;
            i++;
        }
        // At most one of the two loops runs.
        while (r < rightSize) {
            initialArray[i] = rightPart[r];
            r++;
            i++;
        }
    }

    /**
     * True when the first element is greater than the second one.
     */
    private static boolean Compare(Object someObject, Object toCompareWith) {
        	boolean cmp = false;
        	if (someObject instanceof ISchedule)
        	{
        		ISchedule schedule = (ISchedule)someObject;
		       	if (toCompareWith instanceof ISchedule)
		       		cmp = schedule.getPriority() > ((ISchedule)toCompareWith).getPriority();
        	} else if (someObject.getClass().isArray())
			{
        		// Arrays are treated as int[] pairs and compared by time. A mixed ISchedule and
        		// non-ISchedule pair gives false.
        		cmp = ((int[])someObject)[1] > ((int[])toCompareWith)[1]; 
			}
        	else throw new UnsupportedOperationException("Can't compare these objects");
        	return cmp;
    }

}
