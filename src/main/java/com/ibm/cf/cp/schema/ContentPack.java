/*
 * Binds the content pack manifest XML to Java objects through JAXB field access. A ContentPack
 * root holds one industry-use-cases element, and each of its repeated industry-use-case children
 * becomes an IndustryUseCase that carries its identifying attributes. Callers reach every use case
 * through getIndustryUseCases().getIndustryUseCase().
 */
package com.ibm.cf.cp.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the content pack manifest cfm_cp.xml: the industry use cases the archive holds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "industryUseCases" })
@XmlRootElement(name = "ContentPack")
public class ContentPack {

	// required only declares the element as mandatory in the generated schema. If the element is
	// missing and no schema is set on the unmarshaller, this field stays null, so callers check it
	// before walking the list.
	@XmlElement(name = "industry-use-cases", required = true)
	protected IndustryUseCases industryUseCases;
	// Boxed, so an absent cfarTimeStamp attribute stays null instead of reading as 0.
	@XmlAttribute(name = "cfarTimeStamp")
	protected Long cfarTimeStamp;
	@XmlAttribute(name = "filename")
	protected String filename;

	public IndustryUseCases getIndustryUseCases() {
		return industryUseCases;
	}

	public void setIndustryUseCases(IndustryUseCases value) {
		this.industryUseCases = value;
	}

	public Long getCfarTimeStamp() {
		return cfarTimeStamp;
	}

	public void setCfarTimeStamp(Long value) {
		this.cfarTimeStamp = value;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String value) {
		this.filename = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "industryUseCase" })
	public static class IndustryUseCases {

		@XmlElement(name = "industry-use-case")
		protected List<IndustryUseCase> industryUseCase;

		// Creates the list on the first call and returns the live list, not a copy. With no
		// setter, adding to the returned list is how a manifest is built in code, and a manifest
		// with no use cases yields an empty list rather than null.
		public List<IndustryUseCase> getIndustryUseCase() {
			if (industryUseCase == null) {
				industryUseCase = new ArrayList<IndustryUseCase>();
			}
			return this.industryUseCase;
		}

		/** One use case of the pack; dir names the folder to read it from (cleared once read). */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class IndustryUseCase {

			@XmlAttribute(name = "name", required = true)
			protected String name;
			@XmlAttribute(name = "industry", required = true)
			protected String industry;
			@XmlAttribute(name = "version")
			protected String version;
			@XmlAttribute(name = "guid")
			protected String guid;
			@XmlAttribute(name = "dir")
			protected String dir;

			public String getName() {
				return name;
			}

			public void setName(String value) {
				this.name = value;
			}

			public String getIndustry() {
				return industry;
			}

			public void setIndustry(String value) {
				this.industry = value;
			}

			public String getVersion() {
				return version;
			}

			public void setVersion(String value) {
				this.version = value;
			}

			public String getGuid() {
				return guid;
			}

			public void setGuid(String value) {
				this.guid = value;
			}

			public String getDir() {
				return dir;
			}

			public void setDir(String value) {
				this.dir = value;
			}
		}
	}
}
