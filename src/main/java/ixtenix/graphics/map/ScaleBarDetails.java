/*
 * Chooses a round scale bar length and its step count, and builds the step labels.
 */
package ixtenix.graphics.map;

public class ScaleBarDetails {

	private final int barWidth;
	private final int numSteps;

	public ScaleBarDetails(int barWidth, int numSteps) {
		super();
		this.barWidth = barWidth;
		this.numSteps = numSteps;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public int getNumSteps() {
		return numSteps;
	}

	public String[] getLabels() {
		String[] labels=new String[numSteps+1];
		// Integer division: a length of 2000 over 2 steps gives labels 0, 1000, 2000.
		int step=barWidth/numSteps;

		for(int i=0;i<numSteps+1;i++)
		{
			labels[i]=Integer.toString(step*i);
		}

		return labels;

	}

	/**
	 * Keeps the largest of 1, 2, 5 or 10 times the power of ten not above the distance; 3700 gives
	 * 1000, then 2000 with 2 steps, and stops at 5000.
	 */
	public static ScaleBarDetails calculateBarDetails( double maximumScaleBarDistance) {
		int nums[]=new int[] {1,2,5,10};

		int  numZeros=(int)Math.floor(Math.log10(maximumScaleBarDistance));

		int oneUnit=(int)Math.pow(10,numZeros);

		int barDist=oneUnit;
		int numSteps=1;

		for(int n:nums)
		{
			if(maximumScaleBarDistance>=oneUnit*n)
			{
				barDist=oneUnit*n;
				numSteps=n;
			}
			else
				break;
		}

		return new ScaleBarDetails(barDist,numSteps);
	}

}
