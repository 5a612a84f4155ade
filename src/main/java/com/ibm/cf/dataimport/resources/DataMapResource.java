/*
 * Serves REST endpoints under /datamap that list, fetch, delete and create data-import mappings
 * held through the DAO classes. Read endpoints load mapping records and serialize them with
 * Jackson, or, on request, render one mapping as a text script (makeTextMap, which calls
 * makeMapLine once per element) wrapped in a JSON object. Creation takes the mapping text either
 * as a plain-text body or as the "data" field of a JSON body; the JSON variant forwards to the
 * plain-text handler, which passes the text to CreateMappingFromString and reports the stored id.
 * Each endpoint turns failures into HTTP errors through throwException and rethrows RestException
 * untouched, so an error raised inside the try keeps its own status. The only state kept between
 * requests is a static cache of metadata elements, filled by the first text rendering.
 */
package com.ibm.cf.dataimport.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.data_import.MetadataElementDAO;
import com.ibm.cf.dao.data_import.MetadataMappingDAO;
import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.data_import.pojo.DataImportMetaAction;
import com.ibm.cf.dao.data_import.pojo.MappingElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dataimport.utils.CreateMappingFromString;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

/**
 * Every endpoint path below is relative to this root; GET /{systemRefId} and DELETE /{map_id}
 * share one URL shape and differ only by HTTP method, so the same number means a system reference
 * for GET and a mapping id for DELETE.
 */
@Path("/datamap")
public class DataMapResource extends AbstractResource {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * Package name doubles as the logger name and as an argument in the FINEST cache messages; CLS
	 * is the class name passed to every entering/exiting and reason log call.
	 */
	private static final String PKG = DataMapResource.class.getPackage().getName();
	private static final String CLS = DataMapResource.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Line separator for the rendered text map; it is a fixed "\n" regardless of the server
	 * platform.
	 */
	private static final String NL = "\n";

	/**
	 * Static, so shared by every instance and request; it is filled with the elements of system id
	 * -1 on first use in makeTextMap and is never reset or reloaded anywhere in this class.
	 */
	private static Collection<MetadataElementPOJO> cfdb_element_cache = null;

	public DataMapResource() {
		super();
	}

	/************************************************************************************************
	 * Root Resource
	 * 
	 * Retrieve all of the data mappings from the DB.
	 * 
	 * @return String the mappings serialized as JSON
	 ***********************************************************************************************/
	@GET
	@Produces({ "application/json" })
	public String getAllMappings() {
		// Checking the level first avoids the logging call when FINER is off.
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "getDataImportById");

		String result = "";

		try {

			Collection<MetadataMappingPOJO> allPojos = MetadataMappingDAO.getAllMetadataMapping(false);

			ObjectMapper mapper = new ObjectMapper();
			// The whole collection is written as one JSON array; an empty collection gives "[]".
			result = mapper.writer().writeValueAsString(allPojos);

		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
			
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		
		} catch (DAOException e) {
			// A DAO failure is reported as 404 with the DAO's own reason and arguments rather than
			// a generic server error.
			throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			// Caught before Exception so a RestException already carrying a status is not
			// rewrapped as 500.
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}

	/************************************************************************************************
	 * Retrieve the data mappings of the given source system reference.
	 * 
	 * @param systemRefId
	 * 
	 * @return String the mappings serialized as JSON
	 ***********************************************************************************************/
	@GET
	@Path("/{systemRefId}")
	@Produces({ "application/json" })
	public String getMappings(@PathParam("systemRefId") Long systemRefId) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "getDataImportById", systemRefId);

		String result = "";

		try {

			// The system reference is checked first, so an unknown id yields 404 with the sysref
			// reason instead of an empty list.
			SystemRefPOJO sys = SystemRefDAO.getSystemRefByID(systemRefId);
			if (null == sys) {
				CFReason.DATAIMPORT_METADATA_SRC_SYSREF_NOT_FOUND.log(new Object[] { systemRefId }, logger,
						CLS, "getDataImportById");
				throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.DATAIMPORT_METADATA_SRC_SYSREF_NOT_FOUND, new Object[] { systemRefId });
			}

			Collection<MetadataMappingPOJO> allPojos = MetadataMappingDAO
					.getMetadataMappingsBySystemId(systemRefId.longValue());

			ObjectMapper mapper = new ObjectMapper();
			result = mapper.writer().writeValueAsString(allPojos);

		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
			
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		
		} catch (DAOException e) {
			throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}

	/***********************************************************************************************
	 * 
	 * map_element_resource = resources/{map_id}
	 * 
	 * Deletes the given mapping; responds 404 if it does not exist.
	 * 
	 * @param map_id
	 * 
	 * @return Response
	 **********************************************************************************************/

	@DELETE
	@Path("/{map_id}")
	@Produces({ "application/json" })
	public Response deleteMapping(@PathParam("map_id") Long map_id) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "deleteMapping", map_id);

		try {
			// Looking the mapping up before deleting gives a clear 404 with argument "mapId=<id>"
			// when it is absent, instead of relying on what the delete call does with an unknown
			// id.
			MetadataMappingPOJO mmPOJO = MetadataMappingDAO.getMetadataMapping(map_id.longValue(), false);
			if (null == mmPOJO)
				throwException(CLS, "deleteMapping", HttpStatus.NOT_FOUND.getCode(),
						CFReason.OBJECT_NOT_FOUND, new Object[] { "mapId=" + map_id });

			MetadataMappingDAO.deleteMetadataMapping(map_id.longValue());
		} catch (DAOException e) {
			// Errors from either the lookup or the delete are reported as 404.
			throwException(CLS, "deleteMapping", HttpStatus.NOT_FOUND.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"deleteMapping");
			throwException(CLS, "deleteMapping", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		// Success returns 200 with an empty body.
		return Response.ok().build();
	}

	/***********************************************************************************************
	 * makeTextMap
	 * 
	 * Renders the mapping as text, one BEGIN/END block per block token, wrapped in a JSON object
	 * under "content".
	 */
	private String makeTextMap(SystemRefPOJO sys, Long mapId) throws JsonProcessingException,
			DAOException {
		// Builds a header of '#' comment lines describing the mapping and its system, then one
		// BEGIN/END block per block token, with the untokened block first; the finished text is
		// returned as the JSON object {"content": text}.
		final String mn = "makeTextMap";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, mn, new Object[] { sys, mapId });

		StringBuffer buff = new StringBuffer();

		// Lazy load: the first call reads the elements of system id -1 through the DAO and later
		// calls skip that read.
		if (cfdb_element_cache == null) {
			logger.logp(Level.FINEST, CLS, PKG, mn, "Loading CFDB Metadata cache");
			cfdb_element_cache = MetadataElementDAO.getMetadataElementsBySystemID(-1L);
		} else {
			logger.logp(Level.FINEST, CLS, PKG, mn, "Using cached CFDB Metadata");
		}

		// The mapping is read with its flag set to true; its element list drives both the CSV
		// column list and the block grouping below.
		MetadataMappingPOJO pojo = MetadataMappingDAO.getMetadataMapping(mapId.longValue(), true);
		StringBuffer columns = new StringBuffer();
		boolean isFirst = true;

		// build block categories
		HashMap<String, ArrayList<MappingElementPOJO>> blocks = new HashMap<String, ArrayList<MappingElementPOJO>>();
		ArrayList<MappingElementPOJO> col = null;
		// One pass does two jobs: it joins source qualified identifiers into a comma list in
		// element order, and groups elements by their meta action's block token. For tokens null,
		// "0", "0", "1" on elements a, b, c, d, the map becomes null→[a], "0"→[b, c], "1"→[d];
		// HashMap accepts the null key, which is how untokened elements are gathered.
		for (MappingElementPOJO mep : pojo.getElements()) {
			columns.append(isFirst ? "" : ",");
			isFirst = false;
			columns.append(mep.getSrc_element().getQualified_identifier());

			// determine which block we belong in
			String block_cat = (new DataImportMetaAction(mep.getMeta_action())).getBeginEndBlockToken();
			// Creates the list on the first element seen with a token, so later elements with the
			// same token append to it.
			if (null == blocks.get(block_cat)) {
				blocks.put(block_cat, new ArrayList<MappingElementPOJO>());
			}
			blocks.get(block_cat).add(mep);
		}

		buff.append("# Map Name: " + pojo.getName() + NL);
		buff.append("# Map Desc: " + pojo.getDescription() + NL);
		buff.append("# Map Id  : " + pojo.getMapping_id() + NL);
		buff.append("# Sys Name: " + sys.getName() + NL);
		buff.append("# Sys Desc: " + sys.getDescription() + NL);
		buff.append("# Sys Id  : " + sys.getSystem_id() + NL);
		// A location starting with "jdbc" is treated as a database source and shows URL and
		// schema; anything else, including a null location, is treated as a CSV file and shows the
		// collected columns, so a null location prints "# CSV File: null".
		if (sys.getResource_location() != null && sys.getResource_location().startsWith("jdbc")) {
			buff.append("# JDBC    : " + sys.getResource_location() + NL);
			buff.append("# Schemas : " + sys.getLocal_schema() + NL);
		} else {
			buff.append("# CSV File: " + sys.getResource_location() + NL);
			buff.append("# Columns: " + columns.toString() + NL);
		}

		// elements without a block token come first
		if (null != blocks.get(null)) {
			buff.append("BEGIN" + NL);
			for (MappingElementPOJO m : blocks.get(null)) {
				buff.append(makeMapLine(m, pojo));
			}
			buff.append("END" + NL + NL);
		}
		// then numbered blocks 0..9, up to the first missing one
		for (int i = 0; i < 10; i++) {
			// Keys are the strings "0" to "9"; with tokens "0" and "2" but no "1", the loop stops
			// at 1 and block 2 is not written, and a token outside "0".."9" is never written at
			// all.
			if (null != blocks.get("" + i)) {
				buff.append("BEGIN" + NL);
				for (MappingElementPOJO m : blocks.get("" + i)) {
					buff.append(makeMapLine(m, pojo));
				}
				buff.append("END" + NL + NL);
			} else {
				break;
			}
		}
		// Wrapping in a JSON object escapes the newlines and quotes of the script so it travels as
		// one JSON string value.
		JSONObject jo = new JSONObject();
		jo.put("content", buff.toString());
		String jsonstr = jo.toString();
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLS, mn, new Object[] { jsonstr });
		return jsonstr;
	}

	/***********************************************************************************************
	 * makeMapLine
	 * 
	 * Renders one mapping element as "dest = src[,src...] [USING ACTION[_MATCH] "sql"]".
	 */
	private String makeMapLine(MappingElementPOJO pojo, MetadataMappingPOJO pmp) {
		// Produces one script line "dest = sources", plus a USING ACTION clause when the element
		// carries SQL; pmp supplies the mapping's full element list for resolving multi-source
		// ids.
		StringBuffer buff = new StringBuffer();
		DataImportMetaAction dimeta = new DataImportMetaAction(pojo.getMeta_action());
		// Everything up to and including the first '.' is dropped: "S.T.COL" becomes "T.COL"; with
		// no dot, indexOf gives -1, so substring(0) keeps the whole name.
		String out_col_fqi = pojo.getDest_element().getQualified_identifier();
		int n = out_col_fqi.indexOf('.');
		String out_col = out_col_fqi.substring(n + 1);

		boolean isFirst = true;
		buff.append(out_col + " = ");
		// With more than one element id in the meta action, sources are listed in the action's id
		// order, each resolved to the first mapping element whose source element id matches; ids
		// with no match are skipped. For ids [7, 3] the line reads "dest = <src of 7>,<src of 3>".
		// With one id or none, this element's own source is used.
		if (dimeta.getElementIdList().size() > 1) {
			for (Long lg_col_id : dimeta.getElementIdList()) {
				for (MappingElementPOJO mep : pmp.getElements()) {
					if (lg_col_id.longValue() == mep.getSrc_element_id().longValue()) {
						buff.append(isFirst ? "" : ",");
						isFirst = false;
						buff.append(mep.getSrc_element().getQualified_identifier());
						break;
					}
				}
			}
		} else {
			buff.append(pojo.getSrc_element().getQualified_identifier());
		}
		// The clause appears only for a non-null, non-empty SQL action; a match action adds
		// "_MATCH", and the SQL is placed between double quotes as is, e.g. NAME = T.FIRST,T.LAST
		// USING ACTION "...".
		if (null != pojo.getSql_action() && pojo.getSql_action().length() > 0) {
			buff.append(" USING ACTION");
			if (dimeta.isMatchAction())
				buff.append("_MATCH");
			buff.append(" " + "\"" + pojo.getSql_action() + "\"");
		}
		buff.append(NL);

		return buff.toString();

	}

	/***********************************************************************************************
	 * map_element_resource = resources/{systemRefId}/{mapId}
	 * 
	 * Returns the given mapping as JSON, or as text wrapped in JSON when wantText is non-empty.
	 * 
	 * @param systemRefId
	 * @param map_id
	 * @param wantText
	 * 
	 * @return String
	 **********************************************************************************************/
	@GET
	@Path("/{systemRefId}/{mapId}")
	@Produces({ "application/json" })
	public String getMappingFromSysRefAndMapId(@PathParam("systemRefId") Long systemRefId,
			@PathParam("mapId") Long map_id, @DefaultValue("") @QueryParam("wantText") String wantText) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "getDataImportById", new Object[] { systemRefId, map_id, wantText });

		String result = "";

		try {
			// Same 404 check as getMappings, done before either output form is built.
			SystemRefPOJO sys = SystemRefDAO.getSystemRefByID(systemRefId);
			if (null == sys) {
				CFReason.DATAIMPORT_METADATA_SRC_SYSREF_NOT_FOUND.log(new Object[] { systemRefId }, logger,
						CLS, "getDataImportById");
				throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.DATAIMPORT_METADATA_SRC_SYSREF_NOT_FOUND, new Object[] { systemRefId });
			}

			// @DefaultValue makes an absent wantText an empty string, so the length test is safe;
			// any non-empty value, even "false", selects the text form.
			if (wantText.length() > 0) {
				result = makeTextMap(sys, map_id);
			} else {
				// The JSON form uses the same flag true as the text form; if the DAO returns null,
				// Jackson writes the literal null.
				MetadataMappingPOJO pojo = MetadataMappingDAO.getMetadataMapping(map_id.longValue(), true);
				ObjectMapper mapper = new ObjectMapper();
				result = mapper.writer().writeValueAsString(pojo);
			}
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
			
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		
		} catch (DAOException e) {
			throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}

	/***********************************************************************************************
	 * map_element_resource = resources/{srcSystemRefId}
	 * 
	 * POST (plain text) to create and save a mapping from the given text
	 * 
	 * @param srcSystemRefId
	 * @param name
	 * @param desc
	 * @param sep_char
	 * @param cVec
	 * 
	 * @return String (json)
	 **********************************************************************************************/
	@Path("/{srcSystemRefId}")
	@POST
	@Produces({ "application/json" })
	@Consumes({ "text/plain" })
	public String createMapping(@PathParam("srcSystemRefId") Long srcSystemRefId,
			@DefaultValue("GeneratedDefaultDataImportMapName") @QueryParam("name") String name,
			@DefaultValue("GeneratedDefaultDataImportMapDesc") @QueryParam("desc") String desc,
			@DefaultValue(",") @QueryParam("sep_char") String sep_char, String cVec) {
		// name, desc and sep_char fall back to their @DefaultValue strings when the query omits
		// them; cVec receives the whole request body.
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "getDataImportById", cVec);

		String result = "";

		try {
			ObjectMapper mapper = new ObjectMapper();
			GenericTypePOJO retPOJO = new GenericTypePOJO();
			
			// The source system must exist before the text is handed over, since the mapping is
			// built against it.
			SystemRefPOJO sys = SystemRefDAO.getSystemRefByID(srcSystemRefId);
			if (null == sys) {
				CFReason.DATAIMPORT_MAPPING_NOT_FOUND.log(new Object[] { srcSystemRefId }, logger, CLS,
						"getDataImportById");
				throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.DATAIMPORT_METADATA_SRC_SYSREF_NOT_FOUND, new Object[] { srcSystemRefId });
			}
			
			Long destSystemId = -1L;
			// The text, separator and source system go to CreateMappingFromString, whose return
			// value is used as the new mapping's id.
			Long mapID = (new CreateMappingFromString()).createAndSaveDataMappingNewFormat(name, desc, sys,
					cVec, sep_char);
			// The reply is a small generic object, e.g. name "m1", id 42, stereotype
			// "srcSystemRef=12", serialized as JSON.
			retPOJO.setName(name);
			retPOJO.setId(mapID);
			retPOJO.setStereotype("srcSystemRef=" + srcSystemRefId);
			result = mapper.writer().writeValueAsString(retPOJO);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
			
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		
		} catch (DAOException e) {
			throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		} catch (Throwable e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"getDataImportById");
			throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLS, "getDataImportById", result);

		return result;
	}

	/***********************************************************************************************
	 * map_element_resource = resources/jsonstr/{srcSystemRefId}
	 * 
	 * POST (json block) whose "data" field holds the mapping text; delegates to createMapping
	 * 
	 * @param srcSystemRefId
	 * @param name
	 * @param desc
	 * @param sep_char
	 * @param jsonStr
	 * 
	 * @return String (json)
	 **********************************************************************************************/
	@Path("/jsonstr/{srcSystemRefId}")
	@POST
	@Produces({ "application/json" })
	@Consumes({ "application/json" })
	public String createMappingFromJsonStr(@PathParam("srcSystemRefId") Long srcSystemRefId,
			@DefaultValue("GeneratedDefaultDataImportMapName") @QueryParam("name") String name,
			@DefaultValue("GeneratedDefaultDataImportMapDesc") @QueryParam("desc") String desc,
			@DefaultValue(",") @QueryParam("sep_char") String sep_char, String jsonStr) {
		// Accepts a JSON body and reuses createMapping for validation, saving and the reply, so
		// both POST forms produce identical responses.
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "createMappingFromJsonStr", jsonStr);

		String result = "";

		try {
			ObjectMapper mapper = new ObjectMapper();
			GenericTypePOJO retPOJO = new GenericTypePOJO();
			
			// The body must be a JSON object; "data" must hold a string, since any other type
			// fails the cast with a ClassCastException that the Exception handler turns into 500.
			JSONObject jo = (JSONObject) JSONObject.parse(jsonStr);
			String cVec = (String)jo.get("data");
			// Failures inside createMapping arrive here already converted to RestException and
			// pass out unchanged through the RestException handler.
			String ret = createMapping(srcSystemRefId, name, desc, sep_char,cVec);
			result = ret;
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"createMappingFromJsonStr");
			throwException(CLS, "createMappingFromJsonStr", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
			
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS,
					"createMappingFromJsonStr");
			throwException(CLS, "createMappingFromJsonStr", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"createMappingFromJsonStr");
			throwException(CLS, "createMappingFromJsonStr", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		} catch (Throwable e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS,
					"createMappingFromJsonStr");
			throwException(CLS, "createMappingFromJsonStr", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "createMappingFromJsonStr", result);

		// The reply is exactly the JSON string produced by createMapping.
		return result;
	}

}
