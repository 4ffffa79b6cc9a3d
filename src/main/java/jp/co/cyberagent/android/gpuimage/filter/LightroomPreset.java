/*
 * Parses one JSON document of image adjustment settings into public fields and then derives scaled
 * values from them. The constructor reads the object at value.settings key by key. It turns each
 * tone-curve array of x,y pairs into points normalized by 255, then calls computeScaledValues.
 * That method rescales exposure, temperature and saturation, and multiplies the per-color hue,
 * luminance and saturation adjustments by static factors. The eight colors are also packed into
 * three parallel arrays in one fixed order. Null or empty input leaves every field at its Java
 * default, while unparseable or incomplete input makes the constructor throw
 * IllegalArgumentException.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightroomPreset {

    /**
     * Raw settings copied as the JSON holds them; none are range-checked or clamped here.
     */
    public boolean enableCalibration;
    public boolean enableColorAdjustments;
    public int blueHue;
    public int blueSaturation;
    public int greenHue;
    public int greenSaturation;
    public int redHue;
    public int redSaturation;
    public int hueAdjustmentAqua;
    public int hueAdjustmentBlue;
    public int hueAdjustmentGreen;
    public int hueAdjustmentMagenta;
    public int hueAdjustmentOrange;
    public int hueAdjustmentPurple;
    public int hueAdjustmentRed;
    public int hueAdjustmentYellow;
    public int luminanceAdjustmentAqua;
    public int luminanceAdjustmentBlue;
    public int luminanceAdjustmentGreen;
    public int luminanceAdjustmentMagenta;
    public int luminanceAdjustmentOrange;
    public int luminanceAdjustmentPurple;
    public int luminanceAdjustmentRed;
    public int luminanceAdjustmentYellow;
    public int saturationAdjustmentAqua;
    public int saturationAdjustmentBlue;
    public int saturationAdjustmentGreen;
    public int saturationAdjustmentMagenta;
    public int saturationAdjustmentOrange;
    public int saturationAdjustmentPurple;
    public int saturationAdjustmentRed;
    public int saturationAdjustmentYellow;

    /**
     * The detail, noise-reduction, defringe, vignette, lens and split-toning values from here on
     * are stored as read. computeScaledValues uses none of them.
     */
    public boolean enableDetail;
    public int sharpness;
    public int sharpenDetail;
    public int sharpenEdgeMasking;
    public int sharpenRadius;
    public int colorNoiseReduction;
    public int colorNoiseReductionDetail;
    public int colorNoiseReductionSmoothness;
    public int luminanceNoiseReductionContrast;
    public int luminanceNoiseReductionDetail;
    public int luminanceSmoothing;
    public int defringePurpleHueHi;
    public int defringePurpleHueLo;
    public int defringeGreenHueHi;
    public int defringeGreenHueLo;

    public boolean enableEffects;
    public int defringePurpleAmount;
    public int defringeGreenAmount;

    public int defringe;
    public int postCropVignetteAmount;
    public int postCropVignetteHighlightContrast;
    public int postCropVignetteMidpoint;
    public int postCropVignetteRoundness;
    public int postCropVignetteFeather;
    public int postCropVignetteStyle;
    public int vignetteAmount;
    public int vignetteMidpoint;
    public boolean enableLensCorrections;
    public int autoLateralCA;
    public int chromaticAberrationB;
    public int chromaticAberrationR;
    public boolean enableSplitToning;
    public boolean convertToGrayscale;
    public int splitToningBalance;
    public int splitToningShadowHue;
    public int splitToningShadowSaturation;
    public int splitToningHighlightHue;
    public int splitToningHighlightSaturation;
    public String toneCurveName;
    public int vibrance;
    public int shadowTint;
    public int dehaze;
    public int parametricShadowSplit;
    public int parametricMidtoneSplit;
    public int parametricHighlightSplit;
    public int parametricShadows;
    public int parametricDarks;
    public int parametricLights;
    public int parametricHighlights;
    public int incrementalTemperature;
    public int incrementalTint;
    /**
     * Holds the Exposure2012 value divided by 5 once the constructor finishes, not the raw JSON
     * value.
     */
    public double exposure;
    public int shadows;
    public int highlights;
    public int contrast2012;
    public int clarity;
    public int saturation;
    /**
     * Both are derived from incrementalTemperature in computeScaledValues and stay 0 when no
     * preset was parsed.
     */
    public double temperatureRatio;
    public double temperatureNormalized;
    /**
     * Derived in computeScaledValues.
     */
    public double saturationFactor;
    /**
     * Raw curve values as a flat list x0, y0, x1, y1 and so on. The matching Points arrays hold
     * the same pairs divided by 255, so an array of 2n values gives n points.
     */
    public int[] toneCurve;
    public int[] toneCurveRed;
    public int[] toneCurveGreen;
    public int[] toneCurveBlue;
    public PointF[] toneCurvePoints;
    public PointF[] toneCurveRedPoints;
    public PointF[] toneCurveGreenPoints;
    public PointF[] toneCurveBluePoints;

    public int blacks;

    public String whiteBalance;
    public int whites;
    public String cameraProfile;
    public double processVersion;

    /**
     * These multipliers are static and not final, so they are shared by every instance. Changing
     * one alters every preset scaled afterwards. At this hueScale, a hue adjustment of 150 becomes
     * 0.1.
     */
    static float hueScale = 0.00066666666f; //1/1500.f
    static float luminanceScale = 0.002f; //0.002
    static float saturationScale = 0.002f;

    /**
     * Per-color results of computeScaledValues: each raw integer times hueScale, luminanceScale or
     * saturationScale.
     */
    public float hueAdjustmentAquaScaled;
    public float luminanceAdjustmentAquaScaled;
    public float saturationAdjustmentAquaScaled;

    public float hueAdjustmentBlueScaled;
    public float luminanceAdjustmentBlueScaled;
    public float saturationAdjustmentBlueScaled;

    public float hueAdjustmentGreenScaled;
    public float luminanceAdjustmentGreenScaled;
    public float saturationAdjustmentGreenScaled;

    public float hueAdjustmentMagentaScaled;
    public float luminanceAdjustmentMagentaScaled;
    public float saturationAdjustmentMagentaScaled;

    public float hueAdjustmentOrangeScaled;
    public float luminanceAdjustmentOrangeScaled;
    public float saturationAdjustmentOrangeScaled;

    public float hueAdjustmentPurpleScaled;
    public float luminanceAdjustmentPurpleScaled;
    public float saturationAdjustmentPurpleScaled;

    public float hueAdjustmentRedScaled;
    public float luminanceAdjustmentRedScaled;
    public float saturationAdjustmentRedScaled;

    public float hueAdjustmentYellowScaled;
    public float luminanceAdjustmentYellowScaled;
    public float saturationAdjustmentYellowScaled;

    /**
     * Null until computeScaledValues runs, which means they stay null for null or empty input.
     */
    public float[] hueAdjustmentScaledValues;
    public float[] luminanceAdjustmentScaledValues;
    public float[] saturationAdjustmentScaledValues;

    /**
     * The argument must be the JSON text itself, because it goes straight into new JSONObject.
     * Null or empty input returns before any parsing.
     */
    public LightroomPreset(String presetName) {
        if(presetName == null || TextUtils.isEmpty(presetName)) return;

        // Reassigned twice: first to the whole document, then to its settings object, so later
        // reads come only from settings.
        JSONObject presetsJson = null;
        // Every key is required. getInt, getBoolean, getString, getDouble and getJSONArray throw
        // JSONException when a key is missing or has the wrong type. Parsing then stops and the
        // constructor throws IllegalArgumentException.
        try {
            presetsJson = new JSONObject(presetName);
            // Keys outside value.settings are ignored. A missing value or settings object throws
            // JSONException just like a missing setting.
            presetsJson = presetsJson.getJSONObject("value").getJSONObject("settings");

            vignetteMidpoint = presetsJson.getInt("VignetteMidpoint");
            saturation = presetsJson.getInt("Saturation");
            parametricLights = presetsJson.getInt("ParametricLights");

            JSONArray toneCurveJson = presetsJson.getJSONArray("ToneCurvePV2012Blue");
            toneCurveBlue = new int[toneCurveJson.length()];
            for(int i = 0; i < toneCurveJson.length(); i++) {
                toneCurveBlue[i] = toneCurveJson.getInt(i);
            }
            // For example, [0, 0, 128, 140, 255, 255] yields the points (0, 0), (0.502, 0.549) and
            // (1, 1).
            toneCurveBluePoints = new PointF[toneCurveBlue.length/2];
            for(int pointIndex = 0; pointIndex < toneCurveBlue.length; pointIndex += 2) {
                toneCurveBluePoints[pointIndex/2] = new PointF(toneCurveBlue[pointIndex]/255.f, toneCurveBlue[pointIndex + 1]/255.f);
            }

            defringeGreenHueLo = presetsJson.getInt("DefringeGreenHueLo");
            saturationAdjustmentMagenta = presetsJson.getInt("SaturationAdjustmentMagenta");

            // The master curve is parsed into toneCurve and toneCurvePoints in the same way as the
            // blue one.
            toneCurveJson = presetsJson.getJSONArray("ToneCurvePV2012");
            toneCurve = new int[toneCurveJson.length()];
            for(int i = 0; i < toneCurveJson.length(); i++) {
                toneCurve[i] = toneCurveJson.getInt(i);
            }
            toneCurvePoints = new PointF[toneCurve.length/2];
            for(int pointIndex = 0; pointIndex < toneCurve.length; pointIndex += 2) {
                toneCurvePoints[pointIndex/2] = new PointF(toneCurve[pointIndex]/255.f, toneCurve[pointIndex + 1]/255.f);
            }

            postCropVignetteStyle = presetsJson.getInt("PostCropVignetteStyle");
            convertToGrayscale = presetsJson.getBoolean("ConvertToGrayscale");
            redHue = presetsJson.getInt("RedHue");
            colorNoiseReductionSmoothness = presetsJson.getInt("ColorNoiseReductionSmoothness");
            luminanceSmoothing = presetsJson.getInt("LuminanceSmoothing");
            blacks = presetsJson.getInt("Blacks2012");
            saturationAdjustmentBlue = presetsJson.getInt("SaturationAdjustmentBlue");
            incrementalTint = presetsJson.getInt("IncrementalTint");
            greenSaturation = presetsJson.getInt("GreenSaturation");
            luminanceAdjustmentRed = presetsJson.getInt("LuminanceAdjustmentRed");
            saturationAdjustmentPurple = presetsJson.getInt("SaturationAdjustmentPurple");

            postCropVignetteFeather = presetsJson.getInt("PostCropVignetteFeather");
            // ToneCurveName2012 and CameraProfile are kept as text and not interpreted anywhere in
            // this class.
            toneCurveName = presetsJson.getString("ToneCurveName2012");
            blueSaturation = presetsJson.getInt("BlueSaturation");
            hueAdjustmentAqua = presetsJson.getInt("HueAdjustmentAqua");
            postCropVignetteFeather = presetsJson.getInt("PostCropVignetteFeather");
            blueSaturation = presetsJson.getInt("BlueSaturation");
            hueAdjustmentAqua = presetsJson.getInt("HueAdjustmentAqua");
            postCropVignetteMidpoint = presetsJson.getInt("PostCropVignetteMidpoint");
            cameraProfile = presetsJson.getString("CameraProfile");

            parametricMidtoneSplit = presetsJson.getInt("ParametricMidtoneSplit");
            defringePurpleAmount = presetsJson.getInt("DefringePurpleAmount");
            parametricDarks = presetsJson.getInt("ParametricDarks");
            saturationAdjustmentRed = presetsJson.getInt("SaturationAdjustmentRed");
            sharpenDetail = presetsJson.getInt("SharpenDetail");
            hueAdjustmentRed = presetsJson.getInt("HueAdjustmentRed");

            enableEffects = presetsJson.getBoolean("EnableEffects");
            autoLateralCA = presetsJson.getInt("AutoLateralCA");
            splitToningBalance = presetsJson.getInt("SplitToningBalance");
            luminanceAdjustmentAqua = presetsJson.getInt("LuminanceAdjustmentAqua");
            sharpenDetail = presetsJson.getInt("SharpenDetail");
            hueAdjustmentRed = presetsJson.getInt("HueAdjustmentRed");

            enableEffects = presetsJson.getBoolean("EnableEffects");
            autoLateralCA = presetsJson.getInt("AutoLateralCA");
            splitToningBalance = presetsJson.getInt("SplitToningBalance");
            luminanceAdjustmentAqua = presetsJson.getInt("LuminanceAdjustmentAqua");

            sharpenRadius = presetsJson.getInt("SharpenRadius");
            whites = presetsJson.getInt("Whites2012");
            colorNoiseReductionDetail = presetsJson.getInt("ColorNoiseReductionDetail");
            vignetteAmount = presetsJson.getInt("VignetteAmount");
            hueAdjustmentMagenta = presetsJson.getInt("HueAdjustmentMagenta");
            contrast2012 = presetsJson.getInt("Contrast2012");
            colorNoiseReduction = presetsJson.getInt("ColorNoiseReduction");
            chromaticAberrationR = presetsJson.getInt("ChromaticAberrationR");
            highlights = presetsJson.getInt("Highlights2012");
            defringePurpleHueLo = presetsJson.getInt("DefringePurpleHueLo");

            // Read as a double because it may be fractional; computeScaledValues later divides it
            // by 5 in place.
            exposure = presetsJson.getDouble("Exposure2012");
            hueAdjustmentPurple = presetsJson.getInt("HueAdjustmentPurple");
            incrementalTemperature = presetsJson.getInt("IncrementalTemperature");
            greenHue = presetsJson.getInt("GreenHue");
            chromaticAberrationB = presetsJson.getInt("ChromaticAberrationB");
            luminanceNoiseReductionContrast = presetsJson.getInt("LuminanceNoiseReductionContrast");
            parametricHighlightSplit = presetsJson.getInt("ParametricHighlightSplit");

            enableSplitToning = presetsJson.getBoolean("EnableSplitToning");
            parametricShadowSplit = presetsJson.getInt("ParametricShadowSplit");
            saturationAdjustmentYellow = presetsJson.getInt("SaturationAdjustmentYellow");

            // The red curve follows the same pair-to-point conversion, each coordinate divided by
            // 255.
            toneCurveJson = presetsJson.getJSONArray("ToneCurvePV2012Red");
            toneCurveRed = new int[toneCurveJson.length()];
            for(int i = 0; i < toneCurveJson.length(); i++) {
                toneCurveRed[i] = toneCurveJson.getInt(i);
            }
            toneCurveRedPoints = new PointF[toneCurveRed.length/2];
            for(int pointIndex = 0; pointIndex < toneCurveRed.length; pointIndex += 2) {
                toneCurveRedPoints[pointIndex/2] = new PointF(toneCurveRed[pointIndex]/255.f, toneCurveRed[pointIndex + 1]/255.f);
            }

            enableCalibration = presetsJson.getBoolean("EnableCalibration");
            sharpness = presetsJson.getInt("Sharpness");
            sharpenEdgeMasking = presetsJson.getInt("SharpenEdgeMasking");

            defringeGreenHueHi = presetsJson.getInt("DefringeGreenHueHi");
            postCropVignetteRoundness = presetsJson.getInt("PostCropVignetteRoundness");
            luminanceAdjustmentYellow = presetsJson.getInt("LuminanceAdjustmentYellow");
            enableLensCorrections = presetsJson.getBoolean("EnableLensCorrections");

            redSaturation = presetsJson.getInt("RedSaturation");
            saturationAdjustmentAqua = presetsJson.getInt("SaturationAdjustmentAqua");
            luminanceAdjustmentPurple = presetsJson.getInt("LuminanceAdjustmentPurple");
            luminanceAdjustmentOrange = presetsJson.getInt("LuminanceAdjustmentOrange");
            luminanceAdjustmentBlue = presetsJson.getInt("LuminanceAdjustmentBlue");
            parametricShadows = presetsJson.getInt("ParametricShadows");
            saturationAdjustmentOrange = presetsJson.getInt("SaturationAdjustmentOrange");
            vibrance = presetsJson.getInt("Vibrance");
            luminanceNoiseReductionDetail = presetsJson.getInt("LuminanceNoiseReductionDetail");

            splitToningShadowHue = presetsJson.getInt("SplitToningShadowHue");
            shadows = presetsJson.getInt("Shadows2012");
            hueAdjustmentGreen = presetsJson.getInt("HueAdjustmentGreen");
            luminanceAdjustmentGreen = presetsJson.getInt("LuminanceAdjustmentGreen");
            clarity = presetsJson.getInt("Clarity2012");
            hueAdjustmentYellow = presetsJson.getInt("HueAdjustmentYellow");
            hueAdjustmentBlue = presetsJson.getInt("HueAdjustmentBlue");
            hueAdjustmentOrange = presetsJson.getInt("HueAdjustmentOrange");
            parametricHighlights = presetsJson.getInt("ParametricHighlights");
            saturationAdjustmentGreen = presetsJson.getInt("SaturationAdjustmentGreen");
            enableColorAdjustments = presetsJson.getBoolean("EnableColorAdjustments");
            // processVersion is stored as read and does not affect any derived value.
            processVersion = presetsJson.getDouble("ProcessVersion");
            defringeGreenAmount = presetsJson.getInt("DefringeGreenAmount");
            luminanceAdjustmentMagenta = presetsJson.getInt("LuminanceAdjustmentMagenta");

            splitToningHighlightSaturation = presetsJson.getInt("SplitToningHighlightSaturation");
            shadowTint = presetsJson.getInt("ShadowTint");
            postCropVignetteAmount = presetsJson.getInt("PostCropVignetteAmount");
            postCropVignetteHighlightContrast = presetsJson.getInt("PostCropVignetteHighlightContrast");
            defringePurpleHueHi = presetsJson.getInt("DefringePurpleHueHi");

            // The green curve is the last of the four curves parsed, with the same pairing rule.
            toneCurveJson = presetsJson.getJSONArray("ToneCurvePV2012Green");
            toneCurveGreen = new int[toneCurveJson.length()];
            for(int i = 0; i < toneCurveJson.length(); i++) {
                toneCurveGreen[i] = toneCurveJson.getInt(i);
            }
            toneCurveGreenPoints = new PointF[toneCurveGreen.length/2];
            for(int pointIndex = 0; pointIndex < toneCurveGreen.length; pointIndex += 2) {
                toneCurveGreenPoints[pointIndex/2] = new PointF(toneCurveGreen[pointIndex]/255.f, toneCurveGreen[pointIndex + 1]/255.f);
            }

            defringe = presetsJson.getInt("Defringe");
            enableDetail = presetsJson.getBoolean("EnableDetail");
            splitToningHighlightHue = presetsJson.getInt("SplitToningHighlightHue");
            // WhiteBalance stays as text. The derived temperature comes only from
            // IncrementalTemperature.
            whiteBalance = presetsJson.getString("WhiteBalance");
            dehaze = presetsJson.getInt("Dehaze");

            blueHue = presetsJson.getInt("BlueHue");
            splitToningShadowSaturation = presetsJson.getInt("SplitToningShadowSaturation");

            // Runs only after every key has been read. Moving it earlier would scale fields that
            // are still 0 and then let the raw reads overwrite exposure.
            computeScaledValues();

        } catch (JSONException e) {
            // A partly filled preset, whose scaled values were never computed, is never returned.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Divides exposure in place, so it must run once per instance; a second call would divide by 5
     * again.
     */
    private void computeScaledValues() {
        // Places T = incrementalTemperature * 60 + 6600 within the range 1000 to 40000. An offset
        // of 0 gives 5600 / 39000 ≈ 0.144, and 100 gives 11600 / 39000 ≈ 0.297.
        temperatureNormalized = (incrementalTemperature * 60 + 6600.f - 1000.f) / (40000.f - 1000.f);
        // Divides by 5400 in total, so 0.144 becomes about 0.0000266.
        temperatureRatio = (temperatureNormalized / 30.0) / 180.0;
        // An exposure of 1.0 becomes 0.2.
        exposure /= 5.0;
        // A saturation of -100 gives 0, 0 gives 1, and 50 gives 1.5.
        saturationFactor = (saturation / 100.0f) + 1.0f;

        // hue color
        hueAdjustmentAquaScaled = hueAdjustmentAqua * hueScale;
        // A hue adjustment of -30 becomes about -0.02.
        hueAdjustmentBlueScaled = hueAdjustmentBlue * hueScale;
        hueAdjustmentGreenScaled = hueAdjustmentGreen * hueScale;
        hueAdjustmentMagentaScaled = hueAdjustmentMagenta * hueScale;
        hueAdjustmentOrangeScaled = hueAdjustmentOrange * hueScale;
        hueAdjustmentPurpleScaled = hueAdjustmentPurple * hueScale;
        hueAdjustmentRedScaled = hueAdjustmentRed * hueScale;
        hueAdjustmentYellowScaled = hueAdjustmentYellow * hueScale;

        // All three arrays share the index order red, orange, yellow, green, aqua, blue, purple,
        // magenta, so index i names the same color in each. Reordering one array alone would pair
        // the wrong colors.
        hueAdjustmentScaledValues = new float[8];
        hueAdjustmentScaledValues[0] = hueAdjustmentRedScaled;
        hueAdjustmentScaledValues[1] = hueAdjustmentOrangeScaled;
        hueAdjustmentScaledValues[2] = hueAdjustmentYellowScaled;
        hueAdjustmentScaledValues[3] = hueAdjustmentGreenScaled;
        hueAdjustmentScaledValues[4] = hueAdjustmentAquaScaled;
        hueAdjustmentScaledValues[5] = hueAdjustmentBlueScaled;
        hueAdjustmentScaledValues[6] = hueAdjustmentPurpleScaled;
        hueAdjustmentScaledValues[7] = hueAdjustmentMagentaScaled;

        // luminance color
        luminanceAdjustmentAquaScaled = luminanceAdjustmentAqua * luminanceScale;
        // Luminance uses a factor of 0.002, so an adjustment of 100 becomes 0.2.
        luminanceAdjustmentBlueScaled = luminanceAdjustmentBlue * luminanceScale;
        luminanceAdjustmentGreenScaled = luminanceAdjustmentGreen * luminanceScale;
        luminanceAdjustmentMagentaScaled = luminanceAdjustmentMagenta * luminanceScale;
        luminanceAdjustmentOrangeScaled = luminanceAdjustmentOrange * luminanceScale;
        luminanceAdjustmentPurpleScaled = luminanceAdjustmentPurple * luminanceScale;
        luminanceAdjustmentRedScaled = luminanceAdjustmentRed * luminanceScale;
        luminanceAdjustmentYellowScaled = luminanceAdjustmentYellow * luminanceScale;

        luminanceAdjustmentScaledValues = new float[8];
        luminanceAdjustmentScaledValues[0] = luminanceAdjustmentRedScaled;
        luminanceAdjustmentScaledValues[1] = luminanceAdjustmentOrangeScaled;
        luminanceAdjustmentScaledValues[2] = luminanceAdjustmentYellowScaled;
        luminanceAdjustmentScaledValues[3] = luminanceAdjustmentGreenScaled;
        luminanceAdjustmentScaledValues[4] = luminanceAdjustmentAquaScaled;
        luminanceAdjustmentScaledValues[5] = luminanceAdjustmentBlueScaled;
        luminanceAdjustmentScaledValues[6] = luminanceAdjustmentPurpleScaled;
        luminanceAdjustmentScaledValues[7] = luminanceAdjustmentMagentaScaled;

        // saturation color
        saturationAdjustmentAquaScaled = saturationAdjustmentAqua * saturationScale;
        // Saturation also uses 0.002, so -50 becomes -0.1.
        saturationAdjustmentBlueScaled = saturationAdjustmentBlue * saturationScale;
        saturationAdjustmentGreenScaled = saturationAdjustmentGreen * saturationScale;
        saturationAdjustmentMagentaScaled = saturationAdjustmentMagenta * saturationScale;
        saturationAdjustmentOrangeScaled = saturationAdjustmentOrange * saturationScale;
        saturationAdjustmentPurpleScaled = saturationAdjustmentPurple * saturationScale;
        saturationAdjustmentRedScaled = saturationAdjustmentRed * saturationScale;
        saturationAdjustmentYellowScaled = saturationAdjustmentYellow * saturationScale;

        // Filled in the same color order as the hue and luminance arrays.
        saturationAdjustmentScaledValues = new float[8];
        saturationAdjustmentScaledValues[0] = saturationAdjustmentRedScaled;
        saturationAdjustmentScaledValues[1] = saturationAdjustmentOrangeScaled;
        saturationAdjustmentScaledValues[2] = saturationAdjustmentYellowScaled;
        saturationAdjustmentScaledValues[3] = saturationAdjustmentGreenScaled;
        saturationAdjustmentScaledValues[4] = saturationAdjustmentAquaScaled;
        saturationAdjustmentScaledValues[5] = saturationAdjustmentBlueScaled;
        saturationAdjustmentScaledValues[6] = saturationAdjustmentPurpleScaled;
        saturationAdjustmentScaledValues[7] = saturationAdjustmentMagentaScaled;
    }

}
