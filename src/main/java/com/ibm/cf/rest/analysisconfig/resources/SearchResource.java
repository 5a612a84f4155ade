/*
 * Exposes a JSON search over analysis elements. A POST body is bound to search criteria with
 * Jackson and passed to AnalysisElementSearchDAO. The matching list is written back as a JSON
 * array through DefaultArrayWithoutLookupView. Parse and mapping errors become 400 JSON_ERROR, DAO
 * failures become 500, CFException becomes 400 with NO_VALID_DEPLOYMENT_LOOKUP, and anything else
 * is logged with its stack and reported as 500.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.AnalysisElementSearchDAO;
import com.ibm.cf.dao.config.pojo.AnalysisElementJSONViews;
import com.ibm.cf.dao.config.pojo.AnalysisElementSearchCriteriaPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

@Path("/search")
public class SearchResource extends AbstractResource {

public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n\nPID 5725-P56\n\n(C) Copyright Acme Inc. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Inc.\n\n"                         ;	
	/**
	 * Class name passed to every entering, exiting, log and throwException call, so log records
	 * and errors point at this resource.
	 */
	private static final String CLS = SearchResource.class.getName();
 

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@InputClass(value="AnalysisElementSearchCriteriaPOJO")
	@OutputClass(value="AnalysisElementPOJO", view="AnalysisElementJSONViews.DefaultArrayWithoutLookupView", list=true)
	public String postAnalysisConfigSearch(String body){

		_logger.entering(CLS, "postAnalysisConfigSearch", body);
		
		// Starts empty, so if an error handler below returns instead of throwing, the method
		// returns an empty string rather than null.
		String restReturn = "";

		try {
			
			ObjectMapper mapper = new ObjectMapper(); 
		
			// Malformed JSON raises JsonParseException, and JSON that cannot be bound to the
			// criteria type raises JsonMappingException; both are mapped below to 400 with the
			// parser's message.
			AnalysisElementSearchCriteriaPOJO searchCriteria = mapper.readValue(body, AnalysisElementSearchCriteriaPOJO.class);
		
			List restResponse = AnalysisElementSearchDAO.getAnalysisElements(searchCriteria);
		
			// Properties tagged only with other views are left out of each element; an empty
			// result list is written as "[]".
			restReturn = mapper.writerWithView(AnalysisElementJSONViews.DefaultArrayWithoutLookupView.class).writeValueAsString(restResponse);
			
			
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, _logger, CLS, "postAnalysisConfigSearch");
			throwException(CLS, "postAnalysisConfigSearch",
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[] {e.getLocalizedMessage()});
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, _logger, CLS, "postAnalysisConfigSearch");
			throwException(CLS, "postAnalysisConfigSearch",
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[] {e.getLocalizedMessage()});
		} catch (DAOException deao){
			// DAO failures are not logged here and give the client only a generic 500 with no
			// detail.
			throwException(CLS, "postAnalysisConfigSearch", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		} catch (CFException e) {
			// Any other CFException from the search is reported as a 400 with
			// NO_VALID_DEPLOYMENT_LOOKUP.
			throwException(CLS, "postAnalysisConfigSearch", HttpStatus.BAD_REQUEST.getCode(), CFReason.NO_VALID_DEPLOYMENT_LOOKUP);
	   }
		catch (Exception e) {
			// Catch-all: logs the exception with its stack trace, then answers 500.
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "postAnalysisConfigSearch");
			throwException(CLS, "postAnalysisConfigSearch",
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		
		
		_logger.exiting(CLS, "postAnalysisConfigSearch", restReturn);
		return restReturn;

	}
}
