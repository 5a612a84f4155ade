package com.ibm.cf.cp.schema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB reads this registry to create ContentPack and its nested types. Keep one factory method for
 * each nested class.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.ibm.cf.cp.schema
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ContentPack }
	 * 
	 */
	public ContentPack createContentPack() {
		return new ContentPack();
	}

	/**
	 * Create an instance of {@link ContentPack.IndustryUseCases }
	 * 
	 */
	public ContentPack.IndustryUseCases createContentPackIndustryUseCases() {
		return new ContentPack.IndustryUseCases();
	}

	/**
	 * Create an instance of {@link ContentPack.IndustryUseCases.IndustryUseCase
	 * }
	 * 
	 */
	public ContentPack.IndustryUseCases.IndustryUseCase createContentPackIndustryUseCasesIndustryUseCase() {
		// Returns an empty use case. The caller adds it to the IndustryUseCases list itself.
		return new ContentPack.IndustryUseCases.IndustryUseCase();
	}

}
