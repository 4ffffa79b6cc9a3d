/*
 * Checks which face FaceLandmark.getLandmark keeps from a result array holding two faces. Each
 * face's landmark object is built by reflection with one {x, y} entry per public FloatPoint field,
 * and both coordinates are set to the face index. The two faces therefore differ, and the points
 * read back show which face was used: face1, with 83 points, the first being contour_chin.
 */
package com.brivazo.facedetector;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

public class FaceLandmarkTest {

    @Test
    public void jsonWithTwoFacesListsOnlyThePointsOfTheFaceItKeeps() throws Exception {
        JSONArray faces = new JSONArray();
        for (int f = 0; f < 2; f++) {
            JSONObject lmk = new JSONObject();
            // getFields returns public fields only, so any public FloatPoint field added to
            // FaceLandmark is filled here automatically.
            for (Field field : FaceLandmark.class.getFields()) {
                if (field.getType() == FaceLandmark.FloatPoint.class) {
                    lmk.put(field.getName(), new JSONObject().put("x", f).put("y", f));
                }
            }
            faces.put(new JSONObject().put("face_id", "face" + f).put("landmark", lmk));
        }
        FaceLandmark landmark = FaceLandmark.getLandmark(new JSONObject().put("result", faces));
        assertEquals("face1", landmark.face_id);
        assertEquals(83, landmark.mPointList.size());
        assertEquals(landmark.contour_chin.x, landmark.mPointList.get(0).x, 0);
    }
}
