package com.garmin.android.fleet.api;

import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public final class AddressFormatter {

	private static final String TAG = "AddressFormatter"; //$NON-NLS-1$
	private static final String BR = "BR"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$
	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	private static HashMap<String, String> iso3ToFullAddress = new HashMap<String, String>();
	private static HashMap<String, String> iso3ToCityRegion = new HashMap<String, String>();
	private static HashMap<String, String> iso3ToSummary = new HashMap<String, String>();
	private static HashMap<String, String> iso3ToStreet = new HashMap<String, String>();
	private static HashMap<String, String> iso2ToIso3 = new HashMap<String, String>();
	private static HashMap<String, String> countryToIso3 = new HashMap<String, String>();
	private static HashMap<String, Object> stringToFormatFields = new HashMap<String, Object>();

	// Default formats incase there is no definition for a country
	private static String defaultFormatFullAddress = "STREET BR CITY , R4 Z2 BR COUNTRY"; //$NON-NLS-1$
	private static String defaultFormatSummary = "STREET BR CITY , R2 Z1"; //$NON-NLS-1$
	private static String defaultFormatCityRegion = "CITY , R2"; //$NON-NLS-1$
	private static String defaultFormatStreet = "STREET"; //$NON-NLS-1$

	private AddressFormatter() {
	}

	private enum FormatTypes {
		FullAddress, CityRegion, Summary, Street
	};

	private enum FormatFields {
		Street, Street_No, Street_Name, City, State, //
		Region, Province, Territory, Suburb, Village, //
		Locality, IslandName, Prefecture, County, Place, //
		PCode, Zip, Country, BR
	};

	//
	// Makes Country to Iso3 HashMap (if still empty).
	//
	private static void createCountryToIso3Map() {
		synchronized (countryToIso3) {
			if (countryToIso3.isEmpty()) {
				Log.i(TAG, "Country to Iso3 map created.");
				countryToIso3.put("afghanistan", "AFG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("albania, people's socialist republic of", "ALB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("algeria, people's democratic republic of", "DZA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("american samoa", "ASM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("andorra, principality of", "AND"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("angola, republic of", "AGO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("anguilla", "AIA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("antarctica (the territory south of 60 deg s)", "ATA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("antigua and barbuda", "ATG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("argentina, argentine republic", "ARG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("armenia", "ARM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("aruba", "ABW"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("australia, commonwealth of", "AUS"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("austria, republic of", "AUT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("azerbaijan, republic of", "AZE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bahamas, commonwealth of the", "BHS"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bahrain, kingdom of", "BHR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bangladesh, people's republic of", "BGD"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("barbados", "BRB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("belarus", "BLR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("belgium, kingdom of", "BEL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("belize", "BLZ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("benin, people's republic of", "BEN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bermuda", "BMU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bhutan, kingdom of", "BTN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bolivia, republic of", "BOL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bosnia and herzegovina", "BIH"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("botswana, republic of", "BWA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bouvet island (bouvetoya)", "BVT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("brazil, federative republic of", "BRA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("british indian ocean territory (chagos archipelago)", "IOT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("british virgin islands", "VGB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("brunei darussalam", "BRN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("bulgaria, people's republic of", "BGR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("burkina faso", "BFA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("burundi, republic of", "BDI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cambodia, kingdom of", "KHM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cameroon, united republic of", "CMR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("canada", "CAN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cape verde, republic of", "CPV"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cayman islands", "CYM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("central african republic", "CAF"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("chad, republic of", "TCD"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("chile, republic of", "CHL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("china, people's republic of", "CHN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("christmas island", "CXR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cocos (keeling) islands", "CCK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("colombia, republic of", "COL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("comoros, union of the", "COM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("congo, democratic republic of", "COD"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("congo, people's republic of", "COG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cook islands", "COK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("costa rica, republic of", "CRI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cote d'ivoire, ivory coast, republic of the", "CIV"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cuba, republic of", "CUB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("cyprus, republic of", "CYP"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("czech republic", "CZE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("denmark, kingdom of", "DNK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("djibouti, republic of", "DJI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("dominica, commonwealth of", "DMA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("dominican republic", "DOM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("ecuador, republic of", "ECU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("egypt, arab republic of", "EGY"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("el salvador, republic of", "SLV"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("equatorial guinea, republic of", "GNQ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("eritrea", "ERI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("estonia", "EST"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("ethiopia", "ETH"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("faeroe islands", "FRO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("falkland islands (malvinas)", "FLK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("fiji, republic of the fiji islands", "FJI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("finland, republic of", "FIN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("france, french republic", "FRA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("french guiana", "GUF"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("french polynesia", "PYF"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("french southern territories", "ATF"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("gabon, gabonese republic", "GAB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("gambia, republic of the", "GMB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("georgia", "GEO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("germany", "DEU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("ghana, republic of", "GHA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("gibraltar", "GIB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("greece, hellenic republic", "GRC"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("greenland", "GRL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("grenada", "GRD"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("guadaloupe", "GLP"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("guam", "GUM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("guatemala, republic of", "GTM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("guinea, revolutionary people's rep'c of", "GIN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("guinea-bissau, republic of", "GNB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("guyana, republic of", "GUY"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("haiti, republic of", "HTI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("heard and mcdonald islands", "HMD"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("holy see (vatican city state)", "VAT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("honduras, republic of", "HND"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("hong kong, special administrative region of china", "HKG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("hrvatska (croatia)", "HRV"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("hungary, hungarian people's republic", "HUN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("iceland, republic of", "ISL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("india, republic of", "IND"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("indonesia, republic of", "IDN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("iran, islamic republic of", "IRN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("iraq, republic of", "IRQ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("ireland", "IRL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("israel, state of", "ISR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("italy, italian republic", "ITA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("jamaica", "JAM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("japan", "JPN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("jordan, hashemite kingdom of", "JOR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("kazakhstan, republic of", "KAZ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("kenya, republic of", "KEN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("kiribati, republic of", "KIR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("korea, democratic people's republic of", "PRK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("korea, republic of", "KOR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("kuwait, state of", "KWT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("kyrgyz republic", "KGZ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("lao people's democratic republic", "LAO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("latvia", "LVA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("lebanon, lebanese republic", "LBN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("lesotho, kingdom of", "LSO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("liberia, republic of", "LBR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("libyan arab jamahiriya", "LBY"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("liechtenstein, principality of", "LIE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("lithuania", "LTU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("luxembourg, grand duchy of", "LUX"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("macao, special administrative region of china", "MAC"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("macedonia, the former yugoslav republic of", "MKD"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("madagascar, republic of", "MDG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("malawi, republic of", "MWI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("malaysia", "MYS"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("maldives, republic of", "MDV"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("mali, republic of", "MLI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("malta, republic of", "MLT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("marshall islands", "MHL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("martinique", "MTQ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("mauritania, islamic republic of", "MRT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("mauritius", "MUS"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("mayotte", "MYT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("mexico, united mexican states", "MEX"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("micronesia, federated states of", "FSM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("moldova, republic of", "MDA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("monaco, principality of", "MCO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("mongolia, mongolian people's republic", "MNG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("montserrat", "MSR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("morocco, kingdom of", "MAR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("mozambique, people's republic of", "MOZ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("myanmar", "MMR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("namibia", "NAM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("nauru, republic of", "NRU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("nepal, kingdom of", "NPL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("netherlands antilles", "ANT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("netherlands, kingdom of the", "NLD"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("new caledonia", "NCL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("new zealand", "NZL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("nicaragua, republic of", "NIC"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("niger, republic of the", "NER"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("nigeria, federal republic of", "NGA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("niue, republic of", "NIU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("norfolk island", "NFK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("northern mariana islands", "MNP"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("norway, kingdom of", "NOR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("oman, sultanate of", "OMN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("pakistan, islamic republic of", "PAK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("palau", "PLW"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("palestinian territory, occupied", "PSE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("panama, republic of", "PAN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("papua new guinea", "PNG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("paraguay, republic of", "PRY"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("peru, republic of", "PER"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("philippines, republic of the", "PHL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("pitcairn island", "PCN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("poland, polish people's republic", "POL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("portugal, portuguese republic", "PRT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("puerto rico", "PRI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("qatar, state of", "QAT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("reunion", "REU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("romania, socialist republic of", "ROU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("russian federation", "RUS"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("rwanda, rwandese republic", "RWA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("st. helena", "SHN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("st. kitts and nevis", "KNA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("st. lucia", "LCA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("st. pierre and miquelon", "SPM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("st. vincent and the grenadines", "VCT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("samoa, independent state of", "WSM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("san marino, republic of", "SMR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("sao tome and principe, democratic republic of", "STP"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("saudi arabia, kingdom of", "SAU"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("senegal, republic of", "SEN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("serbia and montenegro", "SCG"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("seychelles, republic of", "SYC"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("sierra leone, republic of", "SLE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("singapore, republic of", "SGP"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("slovakia (slovak republic)", "SVK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("slovenia", "SVN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("solomon islands", "SLB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("somalia, somali republic", "SOM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("south africa, republic of", "ZAF"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("south georgia and the south sandwich islands", "SGS"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("spain, spanish state", "ESP"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("sri lanka, democratic socialist republic of", "LKA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("sudan, democratic republic of the", "SDN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("suriname, republic of", "SUR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("svalbard & jan mayen islands", "SJM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("swaziland, kingdom of", "SWZ"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("sweden, kingdom of", "SWE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("switzerland, swiss confederation", "CHE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("syrian arab republic", "SYR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("taiwan, province of china", "TWN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("tajikistan", "TJK"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("tanzania, united republic of", "TZA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("thailand, kingdom of", "THA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("timor-leste, democratic republic of", "TLS"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("togo, togolese republic", "TGO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("tokelau (tokelau islands)", "TKL"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("tonga, kingdom of", "TON"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("trinidad and tobago, republic of", "TTO"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("tunisia, republic of", "TUN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("turkey, republic of", "TUR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("turkmenistan", "TKM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("turks and caicos islands", "TCA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("tuvalu", "TUV"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("us virgin islands", "VIR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("uganda, republic of", "UGA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("ukraine", "UKR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("united arab emirates", "ARE"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("united kingdom of great britain & n. ireland", "GBR"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("united states minor outlying islands", "UMI"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("united states of america", "USA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("united states", "USA"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("uruguay, eastern republic of", "URY"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("uzbekistan", "UZB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("vanuatu", "VUT"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("venezuela, bolivarian republic of", "VEN"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("viet nam, socialist republic of", "VNM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("wallis and futuna islands", "WLF"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("western sahara", "ESH"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("yemen", "YEM"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("zambia, republic of", "ZMB"); //$NON-NLS-1$ //$NON-NLS-2$
				countryToIso3.put("zimbabwe", "ZWE"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	//
	// Makes Iso2 to Iso3 Hashmap (if still empty).
	//
	private static void createIso2ToIso3Map() {
		synchronized (iso2ToIso3) {
			if (iso2ToIso3.isEmpty()) {
				Log.i(TAG, "Iso2 to Iso3 map created.");
				iso2ToIso3.put("AF", "AFG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AL", "ALB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("DZ", "DZA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AS", "ASM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AD", "AND"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AO", "AGO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AI", "AIA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AQ", "ATA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AG", "ATG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AR", "ARG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AM", "ARM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AW", "ABW"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AU", "AUS"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AT", "AUT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AZ", "AZE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BS", "BHS"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BH", "BHR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BD", "BGD"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BB", "BRB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BY", "BLR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BE", "BEL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BZ", "BLZ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BJ", "BEN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BM", "BMU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BT", "BTN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BO", "BOL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BA", "BIH"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BW", "BWA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BV", "BVT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BR", "BRA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IO", "IOT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("VG", "VGB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BN", "BRN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BG", "BGR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BF", "BFA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("BI", "BDI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KH", "KHM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CM", "CMR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CA", "CAN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CV", "CPV"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KY", "CYM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CF", "CAF"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TD", "TCD"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CL", "CHL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CN", "CHN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CX", "CXR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CC", "CCK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CO", "COL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KM", "COM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CD", "COD"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CG", "COG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CK", "COK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CR", "CRI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CI", "CIV"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CU", "CUB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CY", "CYP"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CZ", "CZE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("DK", "DNK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("DJ", "DJI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("DM", "DMA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("DO", "DOM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("EC", "ECU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("EG", "EGY"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SV", "SLV"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GQ", "GNQ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ER", "ERI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("EE", "EST"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ET", "ETH"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("FO", "FRO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("FK", "FLK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("FJ", "FJI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("FI", "FIN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("FR", "FRA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GF", "GUF"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PF", "PYF"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TF", "ATF"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GA", "GAB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GM", "GMB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GE", "GEO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("DE", "DEU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GH", "GHA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GI", "GIB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GR", "GRC"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GL", "GRL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GD", "GRD"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GP", "GLP"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GU", "GUM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GT", "GTM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GN", "GIN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GW", "GNB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GY", "GUY"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("HT", "HTI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("HM", "HMD"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("VA", "VAT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("HN", "HND"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("HK", "HKG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("HR", "HRV"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("HU", "HUN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IS", "ISL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IN", "IND"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ID", "IDN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IR", "IRN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IQ", "IRQ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IE", "IRL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IL", "ISR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("IT", "ITA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("JM", "JAM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("JP", "JPN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("JO", "JOR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KZ", "KAZ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KE", "KEN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KI", "KIR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KP", "PRK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KR", "KOR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KW", "KWT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KG", "KGZ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LA", "LAO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LV", "LVA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LB", "LBN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LS", "LSO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LR", "LBR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LY", "LBY"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LI", "LIE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LT", "LTU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LU", "LUX"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MO", "MAC"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MK", "MKD"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MG", "MDG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MW", "MWI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MY", "MYS"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MV", "MDV"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ML", "MLI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MT", "MLT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MH", "MHL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MQ", "MTQ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MR", "MRT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MU", "MUS"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("YT", "MYT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MX", "MEX"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("FM", "FSM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MD", "MDA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MC", "MCO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MN", "MNG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MS", "MSR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MA", "MAR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MZ", "MOZ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MM", "MMR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NA", "NAM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NR", "NRU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NP", "NPL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AN", "ANT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NL", "NLD"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NC", "NCL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NZ", "NZL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NI", "NIC"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NE", "NER"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NG", "NGA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NU", "NIU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NF", "NFK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("MP", "MNP"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("NO", "NOR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("OM", "OMN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PK", "PAK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PW", "PLW"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PS", "PSE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PA", "PAN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PG", "PNG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PY", "PRY"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PE", "PER"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PH", "PHL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PN", "PCN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PL", "POL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PT", "PRT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PR", "PRI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("QA", "QAT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("RE", "REU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("RO", "ROU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("RU", "RUS"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("RW", "RWA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SH", "SHN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("KN", "KNA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LC", "LCA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("PM", "SPM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("VC", "VCT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("WS", "WSM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SM", "SMR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ST", "STP"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SA", "SAU"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SN", "SEN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CS", "SCG"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SC", "SYC"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SL", "SLE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SG", "SGP"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SK", "SVK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SI", "SVN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SB", "SLB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SO", "SOM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ZA", "ZAF"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GS", "SGS"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ES", "ESP"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("LK", "LKA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SD", "SDN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SR", "SUR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SJ", "SJM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SZ", "SWZ"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SE", "SWE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("CH", "CHE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("SY", "SYR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TW", "TWN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TJ", "TJK"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TZ", "TZA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TH", "THA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TL", "TLS"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TG", "TGO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TK", "TKL"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TO", "TON"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TT", "TTO"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TN", "TUN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TR", "TUR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TM", "TKM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TC", "TCA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("TV", "TUV"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("VI", "VIR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("UG", "UGA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("UA", "UKR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("AE", "ARE"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("GB", "GBR"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("UM", "UMI"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("US", "USA"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("UY", "URY"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("UZ", "UZB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("VU", "VUT"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("VE", "VEN"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("VN", "VNM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("WF", "WLF"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("EH", "ESH"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("YE", "YEM"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ZM", "ZMB"); //$NON-NLS-1$ //$NON-NLS-2$
				iso2ToIso3.put("ZW", "ZWE"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	//
	// Creates Iso3 to format mapping through AddressFormatReader.
	//
	private static void createIso3ToFormatMap() {
		AddressFormatReader.parseXmlFile(iso3ToFullAddress, iso3ToCityRegion, iso3ToSummary, iso3ToStreet);
	}

	//
	// Makes String to FormatFields Object HashMap (if still empty).
	//
	private static void createStringToFormatFieldsMap() {
		synchronized (stringToFormatFields) {
			if (stringToFormatFields.isEmpty()) {

				stringToFormatFields.put("STREET", FormatFields.Street); //$NON-NLS-1$
				stringToFormatFields.put("STREET_NO", FormatFields.Street_No); //$NON-NLS-1$
				stringToFormatFields.put("STREET_NAME", FormatFields.Street_Name); //$NON-NLS-1$
				stringToFormatFields.put("CITY", FormatFields.City); //$NON-NLS-1$
				stringToFormatFields.put("R1", FormatFields.Region); //$NON-NLS-1$
				stringToFormatFields.put("R2", FormatFields.State); //$NON-NLS-1$
				stringToFormatFields.put("R3", FormatFields.Province); //$NON-NLS-1$
				stringToFormatFields.put("R4", FormatFields.Territory); //$NON-NLS-1$
				stringToFormatFields.put("R5", FormatFields.Suburb); //$NON-NLS-1$
				stringToFormatFields.put("R6", FormatFields.Village); //$NON-NLS-1$
				stringToFormatFields.put("R7", FormatFields.Locality); //$NON-NLS-1$
				stringToFormatFields.put("R8", FormatFields.IslandName); //$NON-NLS-1$
				stringToFormatFields.put("R9", FormatFields.Prefecture); //$NON-NLS-1$
				stringToFormatFields.put("R10", FormatFields.County); //$NON-NLS-1$
				stringToFormatFields.put("Z1", FormatFields.Zip); //$NON-NLS-1$
				stringToFormatFields.put("Z2", FormatFields.PCode); //$NON-NLS-1$
				stringToFormatFields.put("COUNTRY", FormatFields.Country); //$NON-NLS-1$
				stringToFormatFields.put(BR, FormatFields.BR);
			}
		}
	}

	public static void formatAddress(Place place) {
		String iso3 = getCountryCode(place);
		formatAddressLines(place, iso3);
	}

	private static void formatAddressLines(Place place, String iso3) {
		String format = getFormat(iso3, FormatTypes.FullAddress);
		String[] lines = format.split(BR);
		int numLines = lines.length;

		Address address = AddressAttribute.getAddress(place);

		String addrLine;
		for (int i = 0; i < numLines; ++i) {
			addrLine = parse(lines[i], place);
			if (!TextUtils.isEmpty(addrLine.trim()) && address != null && TextUtils.isEmpty(address.getAddressLine(i))) {
				address.setAddressLine(i, addrLine);
			}
		}
		AddressAttribute.setAddress(place, address);
	}

	private static String getAddressLines(Place place) {
		StringBuilder fullAddress = new StringBuilder();

		if (null != place) { // check if an invalid place object was passed
			Address address = AddressAttribute.getAddress(place);
			if (null != address) { // check if the place instance
									// does exist, but has no address attribute
				int maxAddrLines = address.getMaxAddressLineIndex();
				if (maxAddrLines != -1) {
					for (int i = 0; i <= maxAddrLines; i++) {
						if (!TextUtils.isEmpty(address.getAddressLine(i))) {
							if (i != 0) {
								fullAddress.append(NEWLINE);
							}
							fullAddress.append(address.getAddressLine(i).trim());
						}
					}
				}
			}
		}

		return fullAddress.toString().trim();
	}

	public static String getCityRegion(Place place) {
		String iso3 = getCountryCode(place);
		String format = getFormat(iso3, FormatTypes.CityRegion);
		String cityRegion = makeFormattedString(format, place);
		return cityRegion;
	}

	//
	// See if the country code in Address supplied by android geocoder framework
	// is in 2 letter iso or 3 letter iso format.
	// Also, if the 3 letter iso code is not available, we get the name of the
	// country from reverse geocoding and looks for
	// iso3 code against the list.
	//
	public static String getCountryCode(Place place) {
		String iso3 = ""; //$NON-NLS-1$
		if (place != null) {
			Address address = AddressAttribute.getAddress(place);
			if (address != null) {
				String cCode = address.getCountryCode();
				// Address may not provide country code at all
				if (cCode != null) {
					if (cCode.length() == 3)
						return cCode;
					else if (cCode.length() == 2) {
						createIso2ToIso3Map();
						iso3 = iso2ToIso3.get(cCode);
						if (iso3 != null)
							return iso3;
						else
							Log.i(TAG, "formatAddress() -> iso3 code not found from iso2."); //$NON-NLS-1$
					}
				}

				// See if the country name can tell us the country code
				String cName = address.getCountryName();
				createCountryToIso3Map();

				// (will return null if we fail to find iso3 code in the
				// HashMap)
				iso3 = getIso3FromCountryName(cName);
				if (iso3 != null)
					return iso3;
				else
					Log.i(TAG, "formatAddress() -> iso3 code not found from Country Name"); //$NON-NLS-1$

				Log.i(TAG, "formatAddress -> iso3 code not found at all."); //$NON-NLS-1$
			} else
				Log.i(TAG, "getCountryCode() -> Null Address."); //$NON-NLS-1$
		} else
			Log.i(TAG, "getCountryCode() -> Null Place."); //$NON-NLS-1$

		return iso3;
	}

	private static String getDataFromAddress(Address address, FormatFields field) {
		String retString = ""; //$NON-NLS-1$
		if (address != null) {
			switch (field) {
			case Street:
				retString = address.getAddressLine(0);
				if (retString == null || retString.length() <= 0) {
					retString = address.getThoroughfare();
				}
				break;
			case Street_No:
				retString = address.getExtras().getString("street_num"); //$NON-NLS-1$
				break;
			case Street_Name:
				retString = address.getExtras().getString("street_name"); //$NON-NLS-1$
				break;
			case City:
				retString = address.getLocality();
				break;
			case Locality:
				// no break
			case Region:
				// no break
			case Village:
				// no break
			case Suburb:
				// no break
			case State:
				// no break
			case Prefecture:
				// no break
			case Province:
				// no break
			case IslandName:
				// no break
			case Territory:
				retString = address.getAdminArea();
				break;
			case PCode:
				// no break
			case Zip:
				retString = address.getPostalCode();
				break;
			case Country:
				retString = address.getCountryName();
				break;
			case BR:
				retString = NEWLINE;
				break;
			default:
				retString = ""; //$NON-NLS-1$
				break;
			}
		}
		return retString != null ? retString.trim() : ""; //$NON-NLS-1$

	}

	//
	// Gets correct address format for desired string.
	//
	private static String getFormat(String iso3, FormatTypes fTypes) {
		String ret_value = null;
		if (iso3 != "") { //$NON-NLS-1$
			// Format for the country code is generated and
			// get the desired format string from HashMap.

			createIso3ToFormatMap();

			switch (fTypes) {
			case FullAddress:
				ret_value = iso3ToFullAddress.get(iso3);
				break;
			case Summary:
				ret_value = iso3ToSummary.get(iso3);
				break;
			case CityRegion:
				ret_value = iso3ToCityRegion.get(iso3);
				break;
			case Street:
				ret_value = iso3ToStreet.get(iso3);
				break;
			}
		}

		// If there is no format found, use default formats.
		if (ret_value == null) {
			if (fTypes == FormatTypes.FullAddress) {
				ret_value = defaultFormatFullAddress;
			} else if (fTypes == FormatTypes.CityRegion) {
				ret_value = defaultFormatCityRegion;
			} else if (fTypes == FormatTypes.Street) {
				ret_value = defaultFormatStreet;
			} else if (fTypes == FormatTypes.Summary) {
				ret_value = defaultFormatSummary;
			}

			Log.i(TAG, "getFormat() ->Using default format. "); //$NON-NLS-1$
		}

		return ret_value;
	}

	public static String getFullAddress(Place place) {
		String desiredString = getAddressLines(place);
		if (TextUtils.isEmpty(desiredString)) {
			String iso3 = getCountryCode(place);
			String format = getFormat(iso3, FormatTypes.FullAddress);
			desiredString = makeFormattedString(format, place);
		}
		return desiredString;
	}

	//
	// Looks up the iso3 code of the known country name equal to, starting with,
	// or else containing the given name.
	//
	private static String getIso3FromCountryName(String cName) {
		if (cName != null) {
			if (cName.length() > 0) {
				String name = cName.toLowerCase();
				String exact = countryToIso3.get(name);
				if (exact != null) {
					return exact;
				}
				Set<String> keys = countryToIso3.keySet();
				for (String key : keys) {
					if (key.startsWith(name + COMMA) || key.startsWith(name + " (")) { //$NON-NLS-1$
						return countryToIso3.get(key);
					}
				}
				for (String key : keys) {
					if (key.contains(name)) {
						return countryToIso3.get(key);
					}
				}
			}
		}

		return null;
	}

	public static String getStreet(Place place) {
		if(place != null){
			Address address = AddressAttribute.getAddress(place);
			if(address != null){
				String addressLine = address.getAddressLine(0);
				if(!TextUtils.isEmpty(addressLine)){
					return addressLine;
				}
			}
		}

		String iso3 = getCountryCode(place);
		String format = getFormat(iso3, FormatTypes.Street);
		String desiredString = makeFormattedString(format, place);

		return desiredString;
	}

	public static String getSummary(Place place) {
		String desiredString = getAddressLines(place);
		if (TextUtils.isEmpty(desiredString)) {
			String iso3 = getCountryCode(place);
			String format = getFormat(iso3, FormatTypes.Summary);
			desiredString = makeFormattedString(format, place);
		}
		return desiredString;
	}

	public static boolean hasAddressToDisplay(Place place) {
		boolean retVal = false;
		if (AddressAttribute.hasAddress(place)) {
			Address address = AddressAttribute.getAddress(place);

			// Just check if any one of the address components is non empty.
			if (!isStringEmpty(address.getThoroughfare()) || // Street Name
					!isStringEmpty(address.getLocality())|| // City
					!isStringEmpty(address.getAdminArea()) || // State
					!isStringEmpty(address.getAddressLine(0))) { // First address line

				retVal = true;

			}
		}
		return retVal;
	}

	private static boolean isStringEmpty(String s) {
		return (s == null || s.trim().length() == 0);
	}

	private static String makeFormattedString(String format, Place place) {
		StringBuilder desiredString = new StringBuilder(); // create long string
															// for entire format
		String[] lines = format.split(BR);
		int n_lines = lines.length;
		// Format each line separately
		int prev_strlen = 0;
		for (int i = 0; i < n_lines; ++i) {
			String achunk = parse(lines[i], place).trim();
			int cur_strlen = achunk.length();
			if (cur_strlen > 0) {
				if (i != 0) {
					if (prev_strlen > 0) {
						// this is not the first line, so add line space
						// character.
						// but this line space must be inserted only once
						// between two non-empty lines.
						// prev_strlen will be non zero only if the previous
						// line is non-empty.
						desiredString.append(NEWLINE);
					}
				}
				desiredString.append(achunk);
			}
			prev_strlen = cur_strlen;
		}
		return desiredString.toString(); // Finally return the whole string.
	}

	private static String parse(String strFrmt, Place place) {
		StringBuilder fillLine = null;
		createStringToFormatFieldsMap();
		String[] words = strFrmt.split(SPACE);
		int numWords = words.length;

		String currWord = null;
		String prevWord = null;
		FormatFields currField = null;
		FormatFields prevField = null;

		boolean done = false;

		if (place != null) {
			Address address = AddressAttribute.getAddress(place);
			if (address != null) {
				fillLine = new StringBuilder();
				for (int i = 0; i < numWords; i++) {
					currWord = words[i];
					currField = (FormatFields) stringToFormatFields.get(currWord);

					if (currField == null)
						fillLine.append(currWord);
					else {

						String dataFromAddress = getDataFromAddress(address, currField);
						if(!TextUtils.isEmpty(dataFromAddress.trim())) {
							// separate from a preceding field or a preceding comma
							if (0 != i && (null != prevField || prevWord.compareTo(COMMA) == 0)) {
								fillLine.append(SPACE);
							}
							fillLine.append(dataFromAddress);
						}
					}
					prevWord = currWord;
					prevField = currField;
				}

				done = true;
			} else
				Log.i(TAG, "parse() -> Null Address.");
		} else
			Log.i(TAG, "parse() -> Null Place.");

		if (done) {
			return fillLine.toString().trim();
		} else
			return "";
	}

}
