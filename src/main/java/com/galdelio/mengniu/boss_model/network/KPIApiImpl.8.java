package com.galdelio.mengniu.boss_model.network;

import com.galdelio.mengniu.boss_model.entities.BusinessAgeInDaysChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessBrandMarketRateChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessFourBrandMarketRateChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessPromotionsChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessShopGoodsItemChartData;
import com.galdelio.mengniu.boss_model.entities.BusinessZUOMarketRateChartData;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds ChartData for KPI charts. Each method fills the caller's LabelsMap in place: its keys are
 * the axis labels (times or areas), and rows whose key is not already in it are dropped.
 */
public class KPIApiImpl {

	/**
	 * Only when isByTime is set does mengniuFirstChannel choose the fields. The by-area branch
	 * always uses MN and YL divided by total_count.
	 */
	private ChartData getShopGoodsItemChartData(String mengniuFirstChannel,
			List<BusinessShopGoodsItemChartData> datas, boolean isByTime, 
			LinkedHashMap<String, KpiData> LabelsMap) {
		ChartData data = new ChartData();	
		// The stack order sets the value order: index 0 is MN and index 1 is YL in every KpiData
		// below.
		data.stackLabels = new String[] { "MN", "YL" };//堆积标签
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessShopGoodsItemChartData chartData = datas.get(i);
				if(LabelsMap.containsKey(chartData.time)) {
					KpiData kpiData = new KpiData();
					// "MA" and "20店" read the 20店MA fields. Any other channel, including null,
					// reads the 大区 fields.
					if("MA".equals(mengniuFirstChannel) || "20店".equals(mengniuFirstChannel)) {//20店MA
						float mengniu = (float) new BigDecimal(chartData.v2_20店MA_陕甘宁青_蒙牛_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						float yili = (float) new BigDecimal(chartData.v2_20店MA_陕甘宁青_YL_平均铺货品项数).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						kpiData.data.add(mengniu);	
						kpiData.data.add(yili);	    
								
					}else {
						float mengniu = (float) new BigDecimal(chartData.v2_大区_现代_蒙牛_铺货品项).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						float yili = (float) new BigDecimal(chartData.v2_大区_现代_YL_铺货品项).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						kpiData.data.add(mengniu);	
						kpiData.data.add(yili);
					}										
					// If a time appears twice in datas, the later row overwrites the earlier one.
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			for(BusinessShopGoodsItemChartData chartData: datas) {
				if(LabelsMap.containsKey(chartData.area_name)) {
					KpiData kpiData = new KpiData();
					
					// A total_count of zero makes this quotient fail instead of giving 0.
					double mengniu = new BigDecimal(chartData.MN/chartData.total_count).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					kpiData.data.add((float) mengniu);	
					
					double yili;
					yili = new BigDecimal(chartData.YL/chartData.total_count).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();				
					kpiData.data.add((float) yili);	
					
									
					LabelsMap.put(chartData.area_name, kpiData);
				}
			}
		}
	     
	    // One label and one KpiData are added per key, in the map's iteration order, so
	    // currentLabelList and kpiDataList stay aligned. Keys with no data get zeros here, but the
	    // map itself keeps null.
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	//日龄 坐标轴:区域或时间 堆积标签：MN YL
	private ChartData getAgeInDaysChartData(String kpi_name, BusinessAgeInDaysChartData printSourceData, boolean isByTime,
		LinkedHashMap<String, KpiData> LabelsMap) {
		
		// Every key is reset to [0, 0] before filling. This clears values from an earlier call,
		// and it gives set(0) and set(1) below a slot to write into. Without it they would throw
		// IndexOutOfBoundsException.
		for (Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
			String key = e.getKey();
			KpiData kpiData = new KpiData();
			kpiData.data.add(0f);
			kpiData.data.add(0f);			
			LabelsMap.put(key, kpiData);
		}
		ChartData data = new ChartData();
		data.stackLabels = new String[] { "MN", "YL" };
		
		//蒙牛
		for(BusinessAgeInDaysChartData.Brand brand: printSourceData.MN) {
			// With an unknown kpi_name, tmp stays 0, so every bar becomes 0 rather than failing.
			BigDecimal tmp = new BigDecimal(0);
			switch (kpi_name) {
			case "v2_大区_现代_白奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_日龄_白奶);
				break;
			case "v2_大区_现代_高端奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_日龄_高端);
				break;
			case "v2_大区_现代_常温酸日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_日龄_常温酸);
				break;

			default:
				break;
			}
			
			float mengniu = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			String key;
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			// Brands whose time or area is not a key in LabelsMap are ignored. A repeated key
			// keeps the last brand's value.
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				kpiData.data.set(0, mengniu);					
				
			}						
		}
		//伊利
		for(BusinessAgeInDaysChartData.Brand brand: printSourceData.YL) {
			BigDecimal tmp = new BigDecimal(0);
			switch (kpi_name) {
			case "v2_大区_现代_白奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_日龄_白奶);
				break;
			case "v2_大区_现代_高端奶日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_日龄_高端);
				break;
			case "v2_大区_现代_常温酸日龄":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_日龄_常温酸);
				break;

			default:
				break;
			}
			
			float yili = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			String key;
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				kpiData.data.set(1, yili);					
				
			}								
		}	
		 // Values cannot be null at this point because of the reset above, so every key gets a
		 // bar.
		 for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
		    	String key = e.getKey();
		    	KpiData kpiData = e.getValue();
		    	if(kpiData == null) {
		    		kpiData = new KpiData();
		    		kpiData.data.add(0f);//无数据
		    		kpiData.data.add(0f);
		    		LabelsMap.put(key, kpiData);
		    	}
		    	
		    	//坐标轴标签
		    	data.currentLabelList.add(key);
		    	
		    	//堆积数据
		    	data.kpiDataList.add(kpiData);
		    }
		return data;
	}

	//坐标轴:区域或时间 堆积标签：MN YL
	private ChartData getPromotionsChartData(String kpi_name,BusinessPromotionsChartData printSourceData, boolean isByTime,
			LinkedHashMap<String, KpiData> LabelsMap) {
		// Same reset as in getAgeInDaysChartData. Slots 0 and 1 must exist before set() is called
		// below.
		for (Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
			String key = e.getKey();
			KpiData kpiData = new KpiData();
			kpiData.data.add(0f);
			kpiData.data.add(0f);			
			LabelsMap.put(key, kpiData);
		}
		ChartData data = new ChartData();
		data.stackLabels = new String[] { "MN", "YL" };
		
		//蒙牛
		for(BusinessPromotionsChartData.Brand brand: printSourceData.MN) {
			BigDecimal tmp = new BigDecimal(0);
			// With an unknown kpi_name, tmp stays 0 for every brand.
			switch (kpi_name) {
			case "v2_大区_现代_白奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_促销力度_白奶);
				break;
			case "v2_大区_现代_高端奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_促销力度_高端);
				break;
			case "v2_大区_现代_常温酸促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_蒙牛_促销力度_常温酸);
				break;

			default:
				break;
			}
			
			float mengniu = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			String key;
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				kpiData.data.set(0, mengniu);					
				
			}						
		}
		//伊利
		for(BusinessPromotionsChartData.Brand brand: printSourceData.YL) {
			BigDecimal tmp = new BigDecimal(0);
			switch (kpi_name) {
			case "v2_大区_现代_白奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_促销力度_白奶);
				break;
			case "v2_大区_现代_高端奶促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_促销力度_高端);
				break;
			case "v2_大区_现代_常温酸促销力度":
				tmp = new BigDecimal(brand.v2_大区_现代_YL_促销力度_常温酸);
				break;

			default:
				break;
			}
			
			float yili = (float) tmp.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			String key;
			if(isByTime) {
				key = brand.time;
			}else {
				key = brand.area_name;
			}
			if(LabelsMap.containsKey(key)) {
				KpiData kpiData = LabelsMap.get(key);				
				kpiData.data.set(1, yili);					
				
			}								
		}		
	     
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	//坐标轴:区域或时间 堆积标签：MN YL
	private ChartData getBrandMarketRateChartData(List<BusinessBrandMarketRateChartData> datas, 
			boolean isByTime, LinkedHashMap<String, KpiData> LabelsMap) {
		ChartData data = new ChartData();	
		data.stackLabels = new String[] { "MN", "YL" };//堆积标签
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessBrandMarketRateChartData chartData = datas.get(i);
				if(LabelsMap.containsKey(chartData.time)) {
					// The ratio is rounded to 3 decimals, then scaled to a percentage with one
					// decimal, for example 0.8567 -> 0.857 -> 85.7.
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_蒙牛_品牌铺市率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					float yili = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_YL_品牌铺市率).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					
					KpiData kpiData = new KpiData();
					kpiData.data.add(mengniu);	
					kpiData.data.add(yili);						
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			for(BusinessBrandMarketRateChartData chartData: datas) {
				if(LabelsMap.containsKey(chartData.area_name)) {
					KpiData kpiData = new KpiData();
					
					// The float cast forces a fractional quotient. It goes through new
					// BigDecimal(double), so 1/3 becomes 0.33333334 -> 0.333 -> 33.3. If
					// total_count is zero, the quotient is infinite or NaN, and BigDecimal throws
					// NumberFormatException.
					double mengniu = new BigDecimal((float) chartData.MN/chartData.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100;//%
					kpiData.data.add((float) mengniu);	
					
					double yili;
					yili = new BigDecimal((float) chartData.YL/chartData.total_count).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100;//%
					kpiData.data.add((float) yili);	
					
									
					LabelsMap.put(chartData.area_name, kpiData);
				}
			}
		}
	     
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	//坐标轴:区域或时间 堆积标签：4品铺市达标
	private ChartData getFourBrandMarketRateChartData(List<BusinessFourBrandMarketRateChartData> datas,boolean isByTime, 
			LinkedHashMap<String, KpiData> LabelsMap) {
		ChartData data = new ChartData();
		// This chart has a single series, so each KpiData holds exactly one value, including the
		// zero placeholder below.
		data.stackLabels = new String[] { "4品铺市达标"};//堆积标签
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessFourBrandMarketRateChartData chartData = datas.get(i);
				if(LabelsMap.containsKey(chartData.time)) {
					// Rounded to 3 decimals and then shown as a percentage, for example 0.9 ->
					// 90.0.
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_4品铺市达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					
					KpiData kpiData = new KpiData();
					kpiData.data.add(mengniu);	
					
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			for(BusinessFourBrandMarketRateChartData chartData: datas) {
				if(LabelsMap.containsKey(chartData.area_name)) {
					
					List<Float> kpiData = new ArrayList<>();
					//堆积数据
					
					
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_4品铺市达标).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					kpiData.add((float) mengniu);						
					
					// The new list replaces data, so this KpiData holds only the one percentage
					// value.
					KpiData KpiData = new KpiData();
					KpiData.data = kpiData;			
					LabelsMap.put(chartData.area_name, KpiData);
				}
			}
		}
	     
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
	// 坐标轴：区域或时间 堆积系:ZUO酸奶铺市
	private ChartData getZUOMarketRateChartData(List<BusinessZUOMarketRateChartData> datas,boolean isByTime, 
			LinkedHashMap<String, KpiData> LabelsMap) {
		
		ChartData data = new ChartData();
		// This chart has a single series, so each label gets one value and the placeholder below
		// is a single 0.
		data.stackLabels = new String[] { "ZUO酸奶铺市" };//堆积标签
		if(isByTime) {
			int l = datas.size();
			for (int i = 0; i < l; i++) {
				BusinessZUOMarketRateChartData chartData = datas.get(i);
				if(LabelsMap.containsKey(chartData.time)) {
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_ZUO酸奶铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0);//%
					
					KpiData kpiData = new KpiData();
					kpiData.data.add(mengniu);	
					
					LabelsMap.put(chartData.time, kpiData);
				}
			}			
		}else {
			for(BusinessZUOMarketRateChartData chartData: datas) {
				if(LabelsMap.containsKey(chartData.area_name)) {
					
					List<Float> kpiData = new ArrayList<>();
					//堆积数据					
					
					float mengniu = (float) (new BigDecimal(chartData.v2_20店MA_陕甘宁青_ZUO酸奶铺市).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() * 100.0); //%
					kpiData.add((float) mengniu);						
					
					KpiData KpiData = new KpiData();
					KpiData.data = kpiData;			
					LabelsMap.put(chartData.area_name, KpiData);
				}
			}
		}
	     
	    for(Map.Entry<String, KpiData> e : LabelsMap.entrySet()) {
	    	String key = e.getKey();
	    	KpiData kpiData = e.getValue();
	    	if(kpiData == null) {
	    		kpiData = new KpiData();
	    		kpiData.data.add(0f);//无数据
	    	}
	    	
	    	//坐标轴标签
	    	data.currentLabelList.add(key);
	    	
	    	//堆积数据
	    	data.kpiDataList.add(kpiData);
	    }
	    		
		return data;
	}
}
