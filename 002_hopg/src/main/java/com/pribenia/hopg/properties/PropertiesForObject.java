/*
 * Static presets that fill a ScannerProperties with the property codes one kind of collection scan
 * should fetch. Every method starts with reset, so a caller can reuse one ScannerProperties across
 * scans and each call replaces the previous request rather than adding to it. Codes passed to
 * addTargetProperty are read back through the scan context's targetProperty, and codes passed to
 * addLinkProperty through its property. For example, MyScannerAffinity reads exactly the two codes
 * that addPropertiesForAffinity adds.
 */
package com.pribenia.hopg.properties;

public class PropertiesForObject {

	
	// Desktop Container
	public static void addPropertiesForDesktopContainer(ScannerProperties p_scannerProperties)
	{
		// MyScannerContainer reads these codes with targetProperty for each child container it
		// scans with this list, so removing one here removes it from the request that scan is
		// given.
		p_scannerProperties.reset();
		p_scannerProperties.addTargetProperty("~MZUVmy73FT1K[X]");
		p_scannerProperties.addTargetProperty("~VeW5)RHPHro1[X]");
		p_scannerProperties.addTargetProperty("~9y6D(TJfE9A7[X]");
		p_scannerProperties.addTargetProperty("~flKFMsJeFDv2[X]");
		p_scannerProperties.addTargetProperty("~yE2uLxH)Bf71[X]");
		p_scannerProperties.addTargetProperty("~Ky6DaSJfET07[X]");
		p_scannerProperties.addTargetProperty("~Mz6DjSJfE147[X]");
		p_scannerProperties.addTargetProperty("~dmyvFd(jEHsK[X]");
		p_scannerProperties.addTargetProperty("~wxjycpVrETX3[X]");
		p_scannerProperties.addTargetProperty("~4E2uHxH)BP41[X]");
		p_scannerProperties.addTargetProperty("~ZOAGv0tBH9kC[X]");
		p_scannerProperties.addTargetProperty("~ZOAGv0tBH9kC[X]");
		p_scannerProperties.addTargetProperty("~x6iHZlqDH5QN[X]");
		p_scannerProperties.addTargetProperty("~eJz96b2JHfy5[X]");
		p_scannerProperties.addTargetProperty("~88ng8nApLbSR[X]");
		p_scannerProperties.addTargetProperty("~u8ngHnApL1VR[X]");
		p_scannerProperties.addTargetProperty("~7dxtMuWEMXqC[X]");
    }


	
	// Scope
	public static void addPropertiesForScope(ScannerProperties p_scannerProperties)
	{
		p_scannerProperties.reset();
		p_scannerProperties.addTargetProperty("~FYWVgKOgEHmN[X]");
    }
	
	
	
	// Parameterized Tools
	public static void addPropertiesForMegaParameterizedTool(ScannerProperties p_scannerProperties)
	{
		// Adds no codes: the parameterized-tool scan in MyScannerContainer gets only what reset
		// leaves, an empty buffer.
		p_scannerProperties.reset();
    }


	
	// Tool Parameter
	public static void addPropertiesForToolParameter(ScannerProperties p_scannerProperties)
	{
		p_scannerProperties.reset();
		// Link codes are appended without the target suffix and target codes with it; the order of
		// calls sets the order of codes in the request.
		p_scannerProperties.addLinkProperty("~kGZC79p5u000");
		p_scannerProperties.addLinkProperty("~RqUiF9B5iiJ0");
		p_scannerProperties.addTargetProperty("~C3B1uNJAF5XO[X]");
		p_scannerProperties.addTargetProperty("~MQhn4diXFbuB[X]");
		p_scannerProperties.addTargetProperty("~Q10000000f10[X]");
    }

	
	
	// MegaToolCandidate
	public static void addPropertiesForMegaToolCandidate(ScannerProperties p_scannerProperties)
	{
		p_scannerProperties.reset();
		p_scannerProperties.addLinkProperty("~iOhnQUiXFrKB");
		p_scannerProperties.addTargetProperty("~81JDPQ3aFL24[X]");
    }
	
	
	
	// MegaParameterizedToolCandidate
	public static void addPropertiesForMegaParameterizedToolCandidate(ScannerProperties p_scannerProperties)
	{
		p_scannerProperties.reset();
		p_scannerProperties.addLinkProperty("~MPhn9ZiXFPaB");
    }
	

	
	// Mega Tool
	public static void addPropertiesForMegaTool(ScannerProperties p_scannerProperties)
	{
		p_scannerProperties.reset();
		p_scannerProperties.addTargetProperty("~wQjFw3qYoyA0[X]");
		p_scannerProperties.addTargetProperty("~81JDPQ3aFL24[X]");
		p_scannerProperties.addTargetProperty("~pa6BODpEGPc8[X]");
    }


	
	// Macro
	public static void addPropertiesForMacro(ScannerProperties p_scannerProperties)
	{
		// Adds no codes.
		p_scannerProperties.reset();
    }


	
	// Affinity
	public static void addPropertiesForAffinity(ScannerProperties p_scannerProperties)
	{
		p_scannerProperties.reset();
		p_scannerProperties.addLinkProperty("~GYC7eqXOFncI");
		p_scannerProperties.addTargetProperty("~RPQQ9gsNF1rM[X]");
    }

	
	
	// Desktop events
	public static void addPropertiesForDesktopEvents(ScannerProperties p_scannerProperties)
	{
		p_scannerProperties.reset();
		p_scannerProperties.addLinkProperty("~5UJHJWa6GX27");
    }
    
	
}
