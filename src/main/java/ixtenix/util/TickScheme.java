/*
 * Chooses labelling for a depth scale and stores it in fields read back through the getters: a
 * label step, a finer tick step, the first labelled value at or after top, and a decimal
 * precision. Each calcScaleLabels variant scales the 1, 2, 2.5, 5 series by a power of ten. It
 * then keeps the step whose derived size lies nearest a preferred value.
 */
package ixtenix.util;

import com.stratadata.util.depth.DepthUtils;
import util.SB;

public class TickScheme {
    private float start;
    private float labelInterval;

    private float tickInterval;
    private int precision;

    //set scheme from the top depth and scale and units


    
    public void calcScaleLabels(float top, float scale, char units){
        
        int NINTERVALS = 4;
        float [] interval = {1.f,2.f,2.5f,5.0f};
        float [] tick = {0.2f,0.5f,0.5f,1.0f};
        
        // For 'F' the scale is divided by 0.3048 and top goes through DepthUtils.convFromM. The
        // results go through convToM at the end, so the metre-based selection serves feet as well.
        if (units == 'F'){
            //do calcs as if in meters then transform back at end
            scale = (float) (scale/0.3048);
            top = DepthUtils.convFromM(top,units);
        }
        float mult = (float) Math.pow(10.,Math.round(SB.log10(scale))-2);

        for (int i=0;i < NINTERVALS; i++){
            interval[i] *= mult;
            tick[i] *= mult;
        }
        float preferred = 10f;
        float closest = 99999f;
        int index = 0;
        // Example: with mult 10 and scale 500, the candidates 10, 20, 25, 50 give 20, 40, 50, 100
        // against the preferred 10. Index 0 wins, giving label 10 and tick 2.
        for (int i=0; i< 4;i++){
            float val  = Math.abs(preferred-(interval[i]*1000/scale));
            if (val < closest){
                index = i;
                closest = val;
            }
        }
        labelInterval = interval[index];
        tickInterval = tick[index];
        start = calculateStartLabel(labelInterval, top);
        precision = 0;
        if (labelInterval < 1){
            precision = (int) Math.abs((SB.log10(labelInterval)-1));
        }
        // A 2.5 step carries one more digit than 1, 2 or 5 at the same power, so precision goes up
        // by one when it was chosen.
        if ((labelInterval/mult) == 2.5 && labelInterval < 10){
            precision++;
        }
        
        if (units == 'F'){
            //convert back to metres
            
            start = DepthUtils.convToM(start, units);
            labelInterval= DepthUtils.convToM(labelInterval, units);
            tickInterval = DepthUtils.convToM(tickInterval, units);
        }
    }

    /**
     * Rounds up to a multiple of labelInterval, and the 0.01 offset keeps a top already on a
     * multiple. With interval 10, top 23 gives 30 and top 20 gives 20. Top -15 gives -10, because
     * the cast truncates toward zero.
     */
    protected float calculateStartLabel(float labelInterval, float top) {
        float a = ((top-0.01f) / labelInterval);
        if (a > 0) {
            a += 1;
        }
        return (int) a * labelInterval;
    }

    public void calcScaleLabels(float top, float scale){


    int NINTERVALS = 4;
    float [] interval = {1.f,2.f,2.5f,5.0f};
    float [] tick = {0.2f,0.5f,0.5f,1.0f};
        
        float mult = (float) Math.pow(10.,  (int)  SB.log10(scale));

        for (int i=0;i < NINTERVALS; i++){
            interval[i] *= mult;
            tick[i] *= mult;
        }
        float preferred = 20f;
        float closest = 9999f;
        int index = 0;
        for (int i=0; i< 4;i++){
            float val  = Math.abs(preferred-(interval[i]*scale));
            if (val < closest){
                index = i;
                closest = val;
            }
        }
        labelInterval = interval[index];
        tickInterval = tick[index];
        // Unlike calculateStartLabel, this adds 1 for negative tops too: top -15 with interval 10
        // gives 0.
        start = (((int) ((top-0.01)/labelInterval)+1)*labelInterval);
        precision = 0;
        if (labelInterval < 1){
            precision = (int) Math.abs((SB.log10(labelInterval)-1));
        }
        if ((labelInterval/mult) == 2.5 && labelInterval < 10){
            precision++;
        } else if ((labelInterval*mult) == 2.5 && labelInterval < 10){
            precision++;
        }
    }
    public void calcScaleLabels(float top, float scale, float max){
        calcScaleLabels(top,scale);
        float range = max-top;
        // Widens both steps tenfold until the range holds fewer than 1e7 ticks. Start and
        // precision keep the values the two-argument call set.
        while (range/tickInterval >= 1e7){
            this.labelInterval *= 10;
            this.tickInterval *= 10;
        }
    }


    public float getStart(){
        return start;
    }

    public float getLabelInterval(){
        return labelInterval;
    }

    public float getTickInterval(){
        return tickInterval;
    }

    public int getPrecision(){
        return precision;
    }
}
