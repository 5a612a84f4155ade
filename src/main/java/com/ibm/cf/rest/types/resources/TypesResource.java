/*
 * Exposes REST endpoints over type code tables and their installed languages: reading all tables
 * or one table, inserting or updating a table's entries from a JSON list, deleting one entry, and
 * installing, removing or listing languages. Each handler checks its path and query parameters
 * first and resolves a ULocale from the lang parameter or the request headers. It then calls a
 * static TypeCodeDAO method and serializes the result through RestUtil.toJson. Read handlers sort
 * results in place with an ICU Collator for the chosen locale, by name or by stereotype. DAO and
 * JSON failures are mapped to BAD_REQUEST or INTERNAL_SERVER_ERROR through throwException with a
 * CFReason.
 */
package com.ibm.cf.rest.types.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.types.TypeCodeDAO;
import com.ibm.cf.dao.types.pojo.TypeCodePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.RestUtil;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;
import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

/**
 * All method paths are relative to this root. JAX-RS prefers templates with more literal
 * characters, so GET /languages reaches getLanguages rather than getSpecificType with
 * schemaTableName "languages", and DELETE /languages/fr reaches deleteLanguage rather than
 * deleteTypecode.
 */
@Path("/")
public class TypesResource extends AbstractResource {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n" +
		"PID 5725-P56\n\n" +
		"(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Example Vendor.\n\n";

	/**
	 * Source class name passed to every logger entering, exiting and logp call.
	 */
	private static final String CLS = TypesResource.class.getName();
	/**
	 * Sort mode codes, only compared with each other; name order is the default in both read
	 * handlers.
	 */
	private static final int SORT_BY_NAME = 0;
	private static final int SORT_BY_STEREOTYPE = 1;

	/**
	 * Returns the type code tables as JSON, in the locale of the request.
	 * 
	 * @param detail Optional query parameter. Values: "all". If set, the code table 
	 * details of each table are included.
	 * @param sortBy Optional query parameter. Values: name (default), stereotype. 
	 * Order of the code table details.
	 * @return {@link TypeCodePOJO}s as JSON.
	 */
	@GET
	@javax.ws.rs.Produces(MediaType.APPLICATION_JSON)
	@OutputClass(value = "TypeCodePOJO")
	public String getTypes(@QueryParam("detail") String detail, 
			@QueryParam("sortBy") String sortBy) {
		final String METHOD = "getType";
		_logger.entering(CLS, METHOD, detail);
		String ret = null;
		boolean detailFlag = false;
		// May be null when the headers give no locale; it is passed on unchanged to the DAO and to
		// the collators.
		final ULocale locale = getRequestULocale();
		if ( _logger.isLoggable(Level.FINE) ) {
			if ( locale == null ) {
				_logger.logp(Level.FINE, CLS, METHOD, "locale from HttpHeader is null");
			} else {
				_logger.logp(Level.FINE, CLS, METHOD, "locale information from HttpHeader is: " + locale.toString());
			}
		}
		
		// Sorting
		int sortByType = SORT_BY_NAME;
		// A missing sortBy keeps name order; values match case-sensitively, so "Name" is rejected
		// as an invalid request.
		if (sortBy != null) {
			if ("name".equals(sortBy)) {
				sortByType = SORT_BY_NAME;
			} else if ("stereotype".equals(sortBy)) {
				sortByType = SORT_BY_STEREOTYPE;
			} else {
				throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, new String[] { "sortBy=" + sortBy });
			}
		}

		// Cases: null or "" means no details; "all" in any case, e.g. "ALL", turns details on;
		// anything else, e.g. "full", is rejected with BAD_REQUEST and the raw value as argument.
		if (detail != null && detail.length() > 0 && !detail.equalsIgnoreCase("all")) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, new String [] { detail });
		} else if (detail != null && detail.length() > 0) {
			detailFlag = true;
		} else {
			detailFlag = false;
		}
		try {
			// detailFlag tells the DAO whether to fill in each table's details. sortBy only
			// changes the output when details are present; the top-level list keeps the DAO's
			// order.
			List<TypeCodePOJO> pojos = TypeCodeDAO.getAll(detailFlag, locale);

			if (detailFlag) {
				// Sort the code table entries in each pojo
				for (TypeCodePOJO pojo: pojos) {
					// Tables without details are skipped, so the sort never receives a null list.
					if (pojo.getCodeTableDetails() == null) {
						continue; // an empty code table has no details
					}
					if (sortByType == SORT_BY_NAME) {
						// Sorts the list returned by getCodeTableDetails in place, before
						// serialization.
						sortByName(pojo.getCodeTableDetails(), locale);
					} else {
						sortByStereotype(pojo.getCodeTableDetails(), locale);
					}
				}
			}
			ret = RestUtil.toJson(sec, httpHeaders, pojos);
		} catch (DAOException e) {
			// Only DAOException is caught here; any other exception leaves the method as it is,
			// unlike the other handlers, which log it as UNKNOWN_ERROR.
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
					CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, METHOD, ret);
		return ret;
	}

	/**
	 * Returns the entries of one type code table.
	 * 
	 * @param schemaTableName name of the type code table.
	 * @param lang Optional query parameter. Without it the locale of the request is used; 
	 * "default" uses no locale. Example: lang=fr-CA.
	 * @param sortBy Optional query parameter. Values: name (default), stereotype.
	 * @return {@link GenericTypePOJO}s as JSON.
	 */
	@GET
	@Path("/{schemaTableName}")
	@javax.ws.rs.Produces(MediaType.APPLICATION_JSON)
	@OutputClass(value = "GenericTypePOJO")
	public String getSpecificType(@PathParam("schemaTableName") String schemaTableName, 
			@QueryParam("lang") String lang, @QueryParam("sortBy") String sortBy) {
		final String METHOD = "getSpecificType";
		_logger.entering(CLS, METHOD, new Object[] { schemaTableName, lang, sortBy });
		String ret = null;
		ULocale locale = null;
		
		// Three lang cases: missing or empty uses the header locale; "default" leaves locale null;
		// any other value is parsed and must be an ICU available locale, so lang=xx-YY is rejected
		// with INVALID_LANGUAGE.
		if (lang == null || lang.length() <= 0) {
			locale = getRequestULocale();
			if ( _logger.isLoggable(Level.FINE) ) {
				if ( locale == null ) {
					_logger.logp(Level.FINE, CLS, METHOD, "No language input, locale from HttpHeader is null");
				} else {
					_logger.logp(Level.FINE, CLS, METHOD, "No language input, locale information from HttpHeader is: " + locale.toString());
				}
			}
		} else if (!lang.equals("default")) {
			locale = new ULocale(lang);
			// contains relies on ULocale.equals, so the parsed locale must exactly equal one entry
			// of ICU's available list.
			if (!Arrays.asList(ULocale.getAvailableLocales()).contains(locale)) {
				throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_LANGUAGE, new String [] { lang });
			}
		}

		// Sorting
		int sortByType = SORT_BY_NAME;
		if (sortBy != null) {
			if ("name".equals(sortBy)) {
				sortByType = SORT_BY_NAME;
			} else if ("stereotype".equals(sortBy)) {
				sortByType = SORT_BY_STEREOTYPE;
			} else {
				throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, new String[] { "sortBy=" + sortBy });
			}
		}

		// Checked after lang and sortBy, so problems with those parameters are reported before a
		// missing table name.
		if (schemaTableName == null || schemaTableName.length() == 0) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, new String[] { schemaTableName });			
		}
		try {

			// With lang=default the DAO receives a null locale.
			List<GenericTypePOJO> pojos = TypeCodeDAO.getSpecific(schemaTableName, locale);
			// Unlike getTypes, sorting always applies here, by name unless stereotype was
			// requested.
			if (sortByType == SORT_BY_NAME) {
				sortByName(pojos, locale);
			} else {
				sortByStereotype(pojos, locale);
			}
			ret = RestUtil.toJson(sec, httpHeaders, pojos);
		} catch (DAOException e) {
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		} catch (DAOInputException e) {
			// The DAO's own reason and arguments are forwarded to the client as a BAD_REQUEST.
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			// Rethrown unchanged so a RestException raised in the try keeps its own status,
			// instead of being turned into INTERNAL_SERVER_ERROR by the catch-all below; this
			// catch must stay ahead of it.
			throw e;
		} catch (Exception e) {
			// The exception is logged with its stack before the generic 500, so the cause stays in
			// the log while the client sees only INTERNAL_SERVER_ERROR.
			CFReason.UNKNOWN_ERROR.log(new Object[] {
				e.getLocalizedMessage()
			}, e, _logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, METHOD, ret);
		return ret;
	}

	/**
	 * Inserts or updates the entries of one type code table.
	 * 
	 * @param schemaTableName name of the type code table.
	 * @param lang Optional query parameter. Example: lang=fr-CA.
	 * @param newTypeCodesBody JSON list of the entries to insert or update.
	 * @return {@link GenericTypePOJO}s that were written, as JSON.
	 */
	@PUT
	@Path("/{schemaTableName}")
	@InputClass(value = "GenericTypePOJO")
	@OutputClass(value = "GenericTypePOJO")
	@Consumes(MediaType.APPLICATION_JSON)
	@javax.ws.rs.Produces(MediaType.APPLICATION_JSON)
	public String putSpecificType(@PathParam("schemaTableName") String schemaTableName,
		@QueryParam("lang") String lang, String newTypeCodesBody) {
		final String METHOD = "putSpecificType";
		_logger.entering(CLS, METHOD, new Object[] {
			schemaTableName, lang, newTypeCodesBody
		});
		// Starts as "" here, where the read handlers start from null.
		String ret = "";
		ULocale locale = null;
		// A new mapper per request, used only to parse the body.
		ObjectMapper mapper = new ObjectMapper();

		// Parse language parameter, if present
		if (lang != null && lang.length() > 0) {
			// Unlike getSpecificType, a missing lang does not fall back to the header locale
			// (locale stays null), and "default" gets no special case: it is parsed and must pass
			// the availability check.
			locale = new ULocale(lang);
			if (!Arrays.asList(ULocale.getAvailableLocales()).contains(locale)) {
				throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.INVALID_LANGUAGE, new String[] { lang });
			}
		}
		
		if (schemaTableName == null || schemaTableName.length() == 0) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, new String[] { schemaTableName });			
		}
		try {
			// Parse JSON body, and perform actual insert or update.
			final List<GenericTypePOJO> typePOJOs = mapper.readValue(newTypeCodesBody,
				new TypeReference<List<GenericTypePOJO>>() {
				});
			// The write happens before serialization; the response serializes the same list that
			// was handed to insertOrUpdate.
			TypeCodeDAO.insertOrUpdate(schemaTableName, typePOJOs, locale);
			ret = RestUtil.toJson(sec, httpHeaders, typePOJOs);
		} catch (JsonParseException e) {
			// Raised for malformed JSON text; logged, then returned as BAD_REQUEST with the
			// parser's message.
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
				new Object[] { e.getLocalizedMessage() });
		} catch (JsonMappingException e) {
			// Raised for well-formed JSON that does not map onto a list of GenericTypePOJO, e.g. a
			// single object instead of an array; handled like a parse error.
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, METHOD);	
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
				new Object[] { e.getLocalizedMessage() });
		} catch (DAOException e) {
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		} catch (DAOInputException e) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {			
			CFReason.UNKNOWN_ERROR.log(new Object[] {
					e.getLocalizedMessage()
				}, e, _logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, METHOD, ret);
		return ret;
	}

	/**
	 * Deletes an entry from one type code table.
	 * 
	 * @param schemaTableName name of the type code table.
	 * @param typecode type code of the entry to delete.
	 * @return an empty OK response.
	 */
	@DELETE
	@Path("/{schemaTableName}/{typecode}")
	@InputClass(value = "GenericTypePOJO")
	@OutputClass(value = "GenericTypePOJO")
	@javax.ws.rs.Produces(MediaType.APPLICATION_JSON)
	public Response deleteTypecode(@PathParam("schemaTableName") String schemaTableName, 
		@PathParam("typecode") Long typecode) {
		final String METHOD = "deleteTypecode";
		_logger.entering(CLS, METHOD, new Object[] { schemaTableName, typecode });

		if (schemaTableName == null || schemaTableName.length() == 0) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), 
				CFReason.INVALID_REQUEST, new String[] { schemaTableName });
		}
		try {
			// The locale comes from the request headers; this endpoint has no lang parameter.
			// typecode is bound as a Long, so JAX-RS rejects a non-numeric segment before this
			// method runs.
			TypeCodeDAO.delete(getRequestULocale(), schemaTableName, typecode);
		} catch (DAOException e) {			
			// Unlike the other handlers, the DAOException's own reason is forwarded rather than
			// the generic INTERNAL_SERVER_ERROR reason.
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				e.getReason());
		} catch (DAOInputException e) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;		
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {
					e.getLocalizedMessage()
				}, e, _logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, METHOD);
		// Success returns an empty 200 response with no body.
		return Response.ok().build();
	}

	/**
	 * Installs the type code data for a language.
	 * @param lang language code. Example: fr-CA.
	 * @return an empty OK response.
	 */
	@POST
	@Path("/languages/{lang}")
	@javax.ws.rs.Produces(MediaType.APPLICATION_JSON)
	public Response installLanguage(@PathParam("lang") String lang) {
		final String METHOD = "installLanguage";
		_logger.entering(CLS, METHOD, new Object[] { lang });
		final ULocale locale;

		// Rejected before parsing, so an empty code is reported as INVALID_REQUEST rather than
		// INVALID_LANGUAGE.
		if (lang == null || lang.length() == 0) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), 
				CFReason.INVALID_REQUEST, new String[] { lang });
		}

		// Parse and verify the language code (from the path)
		locale = new ULocale(lang);
		// Same exact-match check against ICU's available locales as the lang query parameter.
		if (!Arrays.asList(ULocale.getAvailableLocales()).contains(locale)) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), 
				CFReason.INVALID_LANGUAGE, new String[] { lang });
		}
		try {
			// Installation is keyed by the parsed ULocale, not by the raw path string.
			TypeCodeDAO.install(locale);
		} catch (DAOException e) {
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		} catch (DAOInputException e) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {
					e.getLocalizedMessage()
				}, e, _logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		}
		// Logs the raw path value on exit; the other write handlers log no value there.
		_logger.exiting(CLS, METHOD, lang);
		return Response.ok().build();
	}

	/**
	 * Removes the type code data for a language.
	 * 
	 * @param lang language code. Example: ar-EG.
	 * @return an empty OK response.
	 */
	@DELETE
	@Path("/languages/{lang}")
	@InputClass(value = "GenericTypePOJO")
	@OutputClass(value = "GenericTypePOJO")
	@javax.ws.rs.Produces(MediaType.APPLICATION_JSON)
	public Response deleteLanguage(@PathParam("lang") String lang) {
		final String METHOD = "deleteLanguage";
		_logger.entering(CLS, METHOD, new Object[] { lang });
		final ULocale locale;

		if (lang == null || lang.length() == 0) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), 
				CFReason.INVALID_REQUEST, new String[] { lang });
		}

		// Parse and verify the language code (from the path)
		locale = new ULocale(lang);
		// A code ICU does not list, e.g. xx-YY, is rejected before the DAO is called.
		if (!Arrays.asList(ULocale.getAvailableLocales()).contains(locale)) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), 
				CFReason.INVALID_LANGUAGE, new String[] { lang });
		}
		try {
			// Removal is keyed by the parsed ULocale, matching installLanguage.
			TypeCodeDAO.deleteLanguage(locale);
		} catch (DAOException e) {
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		} catch (DAOInputException e) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {
					e.getLocalizedMessage()
				}, e, _logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, METHOD);
		return Response.ok().build();
	}

	/**
	 * List all languages.
	 * @return the installed languages as JSON.
	 */
	@GET
	@Path("/languages")
	@javax.ws.rs.Produces(MediaType.APPLICATION_JSON)
	@OutputClass(value = "LanguagePOJO")
	public String getLanguages() {
		final String METHOD = "getLanguages";
		_logger.entering(CLS, METHOD);
		String ret = "";
		try {
			// The element type is left to the DAO; the list is serialized as returned.
			List<?> languages = TypeCodeDAO.getAllLanguages();
			ret = RestUtil.toJson(sec, httpHeaders, languages);
		} catch (DAOException e) {
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {
					e.getLocalizedMessage()
				}, e, _logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
				CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, METHOD, ret);
		return ret;
	}

	/**
	 * Stable in-place sort by locale-aware name order: with a typical collator "apple" comes
	 * before "Banana", whereas String.compareTo puts "Banana" first because 'B' (66) is less than
	 * 'a' (97).
	 */
	private void sortByName(List<GenericTypePOJO> pojos, ULocale locale) {
		// A fresh instance per call, so no collator is shared between requests.
		final Collator collator = Collator.getInstance(locale);
		Collections.sort(pojos, new Comparator<GenericTypePOJO>() {
			public int compare(GenericTypePOJO obj1, GenericTypePOJO obj2) {
				String name1 = obj1.getName();
				String name2 = obj2.getName();

				// Null names compare as empty strings, so they sort together, normally ahead of
				// named entries.
				if (name1 == null) {
					name1 = "";
				}
				if (name2 == null) {
					name2 = "";
				}
				return collator.compare(name1, name2);
			}
		});
	}

	/**
	 * Same scheme as sortByName but keyed on stereotype. Because Collections.sort is stable,
	 * entries with equal stereotypes keep the DAO's order.
	 */
	private void sortByStereotype(List<GenericTypePOJO> pojos, ULocale locale) {
		final Collator collator = Collator.getInstance(locale);
		Collections.sort(pojos, new Comparator<GenericTypePOJO>() {
			public int compare(GenericTypePOJO obj1, GenericTypePOJO obj2) {
				String stereo1 = obj1.getStereotype();
				String stereo2 = obj2.getStereotype();

				// Null stereotypes compare as empty strings and group together, normally at the
				// front.
				if (stereo1 == null) {
					stereo1 = "";
				}
				if (stereo2 == null) {
					stereo2 = "";
				}
				return collator.compare(stereo1, stereo2);
			}
		});
	}
}
