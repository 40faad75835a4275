/*
 * Turns the areas JSON reply into AreaModel objects and, if any were read, opens the set-area
 * dialog through MapHomeFragment with them.
 */
package com.selvivo.micro.control;

import android.content.Context;

import com.selvivo.micro.fragments.MapHomeFragment;
import com.selvivo.micro.models.AreaModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAreasControl {
    public GetAreasControl() {
    }

    public void parser(Context context, String jsonResponse) {
        List<AreaModel> areas = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(jsonResponse);
            // A missing "status" key throws and is caught below, which leaves the list empty so no
            // dialog appears.
            if (jobj.getString("status").equals("success")) {
                JSONArray areasArray = jobj.getJSONArray(APIs.KEY_GET_AREAS_AREAS);
                for (int i = 0; i < areasArray.length(); i++) {
                    AreaModel area = new AreaModel();
                    JSONObject obj = areasArray.getJSONObject(i);
                    area.setId(obj.getInt(APIs.KEY_GET_AREAS_ID));
                    area.setName(obj.getString(APIs.KEY_GET_AREAS_NAME));
                    areas.add(area);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (areas.size() != 0)
            new MapHomeFragment().showDialogOfSetAreas(context, areas);
    }
}
