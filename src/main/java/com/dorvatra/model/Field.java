/*
 * Adds no state of its own; each constructor passes its arguments straight to Job's matching
 * constructor.
 */
package com.dorvatra.model;

import org.json.JSONObject;

public class Field extends Job
{
   public static final String TAG = "Field";

   private static final long serialVersionUID = 1144631717629287442L;

   public Field()
   {
   }

   public Field(int mId, String mTitle)
   {
      super(mId, mTitle);
   }

   public Field(JSONObject json)
   {
      super(json);
   }
}
