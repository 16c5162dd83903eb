/*
 * Converts block sprite names between material names and their color-skin equivalents.
 * BlockFactory calls transfer, which maps each name through toColorName unless the game skin is
 * META. Several material levels share one color, so toMaterialName maps each color back to one
 * fixed material and level rather than exactly reversing toColorName.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.utils.Log;

public class BlockTransform {
	public static String transfer(String name,int skin){
		// Any skin value other than META is treated as a color skin.
		if(skin!=GameInfo.META)return toColorName(name);//if colorSkin
		else return name;
		
	}
	
	public static boolean isColorUI(String name){
		return name.endsWith("_skin");
	}
	public static boolean isMaterialUI(String name){
		return !isColorUI(name);
	}
	
	public static String toColor(String object){
		return object +"_skin";
	}

	public static String toColorName(String name) {
		
		// The else-if chain stops at the first matching suffix, so at most one replacement is
		// made. Example: brick_4060_silver_lv_2 becomes brick_4060_y, the same result as
		// copper_lv_2 or gold_lv_2 gives.
		if(name.endsWith("_gold_lv_4"))name = name.replaceFirst("_gold_lv_4", "_p");
		else if(name.endsWith("_gold_lv_3"))name = name.replaceFirst("_gold_lv_3", "_g");
		else if(name.endsWith("_gold_lv_2"))name = name.replaceFirst("_gold_lv_2", "_y");
		else if(name.endsWith("_gold_lv_1"))name = name.replaceFirst("_gold_lv_1", "_r");
		
		else if(name.endsWith("_silver_lv_3"))name = name.replaceFirst("_silver_lv_3", "_g");
		else if(name.endsWith("_silver_lv_2"))name = name.replaceFirst("_silver_lv_2", "_y");
		else if(name.endsWith("_silver_lv_1"))name = name.replaceFirst("_silver_lv_1", "_r");
		
		else if(name.endsWith("_copper_lv_2"))name = name.replaceFirst("_copper_lv_2", "_y");
		else if(name.endsWith("_copper_lv_1"))name = name.replaceFirst("_copper_lv_1", "_r");
		
		else if(name.endsWith("_cement_lv_1"))name = name.replaceFirst("_cement_lv_1", "_r");
		
		else if(name.endsWith("_firm"))name = name.replaceFirst("_firm", "_m");
		else if(name.endsWith("_item"))name = name.replaceFirst("_item", "_b");
		else if(name.equals("boom_brick"))name = "boom_brick_skin";
		else if(name.equals("door_brick"))name = "door_brick_skin";
		else if(name.startsWith("light_") || name.startsWith("scene_") || "brick_level_bg".equals(name)){
			
		}else{
			// Names outside the table, including names already in color form such as brick_2040_p,
			// are logged and returned unchanged.
			Log.l("invalid input in function toColorName:"+name);
		}
		return name;
	}
	
	public static String toMaterial(String string){
		return string.replaceFirst("_skin", "");
	}

	public static String toMaterialName(String name) {
		// Example: brick_2040_y becomes brick_2040_copper_lv_2, whichever material produced the
		// _y.
		if(name.endsWith("_p"))name=name.replaceFirst("_p", "_gold_lv_4");
		else if(name.endsWith("_g"))name=name.replaceFirst("_g", "_silver_lv_3");
		else if(name.endsWith("_y"))name=name.replaceFirst("_y", "_copper_lv_2");
		else if(name.endsWith("_r"))name=name.replaceFirst("_r", "_cement_lv_1");
		
		else if(name.endsWith("_m"))name=name.replaceFirst("_m", "_firm");
		else if(name.endsWith("_b"))name=name.replaceFirst("_b", "_item");
		else if(name.equals("boom_brick_skin"))name="boom_brick";
		else if(name.equals("door_brick_skin"))name="door_brick";
		else if(name.startsWith("light_")){
			
		}else{
			Log.l("invalid input in function toMaterialName:"+name);
		} 
		return name;
	}
}
