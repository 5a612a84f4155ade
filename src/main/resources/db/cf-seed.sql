-- Reference rows the code reads and never writes. Keys come from the identity columns.
INSERT INTO CFCONFIG.DEPLOYMENT_STATUS (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Submitted', 'submitted', 'submitted'), ('Approved', 'approved', 'approved'), ('Rejected', 'rejected', 'rejected'), ('Deprecated', 'deprecated', 'deprecated');
INSERT INTO CFCONFIG.DEPLOYMENT_STATUS_TRANSITIONS (FROM_STATUS_ID, TO_STATUS_ID) SELECT F.DEPLOYMENT_STATUS_ID, T.DEPLOYMENT_STATUS_ID FROM CFCONFIG.DEPLOYMENT_STATUS F, CFCONFIG.DEPLOYMENT_STATUS T WHERE (F.STEREOTYPE, T.STEREOTYPE) IN (('submitted', 'approved'), ('submitted', 'rejected'), ('approved', 'deprecated'));
INSERT INTO CFAUDIT.DEPLOY_STATUS (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Started', 'started', 'started'), ('Successful', 'successful', 'successful'), ('Failed', 'failed', 'failed');
INSERT INTO CFCONFIG.ASSESSMENT_ACTION_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Case', 'case', 'case');
INSERT INTO CFCONFIG.ACTION_HANDLER (ASSESSMENT_ACTION_TYPE_ID, HANDLER_TARGET) SELECT ASSESSMENT_ACTION_TYPE_ID, 'com.ibm.cf.analysisdirector.handler.CaseHandler' FROM CFCONFIG.ASSESSMENT_ACTION_TYPE WHERE STEREOTYPE = 'case';
INSERT INTO CFCONFIG.ANALYSIS_ELEMENT_RELATIONSHIP_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Parent', 'parent', 'parent');
INSERT INTO CFCONFIG.ELEMENT_SYSTEM_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('IIB', 'IIB agent', 'iib'), ('SPSS', 'SPSS agent', 'spss'), ('SQL', 'SQL agent', 'sql'), ('COGNOS', 'COGNOS agent', 'cognos'), ('ODM', 'ODM agent', 'odm');
INSERT INTO CFCONFIG.PUBLISH_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Party', 'party', 'party'), ('Account', 'account', 'account'), ('Transaction', 'transaction', 'transaction'), ('Event', 'event', 'event'), ('Physical object', 'physical object', 'physical_object');
INSERT INTO CFCONFIG.PUBLISH (PUBLISH_TYPE_ID, NAME, DESCRIPTION, PUBLISH_TARGET, AUDIT) SELECT PUBLISH_TYPE_ID, 'IdentityInsightPublish', 'Publish ' || STEREOTYPE || ' objects to the identity insight queue', 'com.ibm.cf.iipublish.impl.IdentityInsightPublish', 0 FROM CFCONFIG.PUBLISH_TYPE;
INSERT INTO CFFACT.OBJECT_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Party', 'party', 'party'), ('Account', 'account', 'account'), ('Transaction', 'transaction', 'transaction'), ('Event', 'event', 'event'), ('Physical object', 'physical object', 'physical_object'), ('Group', 'group', 'group'), ('Documentref', 'documentref', 'documentref');
INSERT INTO CFCONFIG.DEPLOYMENT_LOOKUP_TYPE (NAME, DESCRIPTION, STEREOTYPE, OBJECT_TYPE_ID, ORIGINATING_OBJECT_TYPE_ID) SELECT NAME, 'analysis of one ' || STEREOTYPE, STEREOTYPE, OBJECT_TYPE_ID, OBJECT_TYPE_ID FROM CFFACT.OBJECT_TYPE WHERE STEREOTYPE IN ('party', 'account', 'transaction', 'event');
INSERT INTO CFFACT.SYSTEM_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Jdbc', 'jdbc', 'jdbc'), ('Csv', 'csv', 'csv'), ('Federated', 'federated', 'federated');
INSERT INTO CFCONFIG.METADATA_ELEMENT_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Dbschema', 'dbschema', 'dbschema'), ('Dbtable', 'dbtable', 'dbtable'), ('Dbcolumn', 'dbcolumn', 'dbcolumn'), ('Dbpkey', 'dbpkey', 'dbpkey'), ('Dbfkey', 'dbfkey', 'dbfkey'), ('Csvfile', 'csvfile', 'csvfile'), ('Csvcolumn', 'csvcolumn', 'csvcolumn');
INSERT INTO CFCONFIG.METADATA_ELEMENT_DATATYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Bigint', 'bigint', 'bigint'), ('Blob', 'blob', 'blob'), ('Char', 'char', 'char'), ('Clob', 'clob', 'clob'), ('Date', 'date', 'date'), ('Decimal', 'decimal', 'decimal'), ('Double', 'double', 'double'), ('Float', 'float', 'float'), ('Integer', 'integer', 'integer'), ('Numeric', 'numeric', 'numeric'), ('Real', 'real', 'real'), ('Smallint', 'smallint', 'smallint'), ('St geometry', 'st geometry', 'st_geometry'), ('St point', 'st point', 'st_point'), ('Time', 'time', 'time'), ('Timestamp', 'timestamp', 'timestamp'), ('Varchar', 'varchar', 'varchar'), ('Xml', 'xml', 'xml');
INSERT INTO CFCONFIG.MAPPING_ELEMENT_REFERENCE_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Source', 'source', 'source'), ('Target', 'target', 'target');
INSERT INTO CFAUDIT.ANALYSIS_RUN_CASE_REFERENCE_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Created', 'created', 'created'), ('Updated', 'updated', 'updated');
INSERT INTO CFAUDIT.DATA_IMPORT_PATTERN (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Interactive', 'INTERACTIVE', 'INTERACTIVE'), ('Batch', 'BATCH', 'BATCH'), ('Data import', 'data import job', 'batch');
INSERT INTO CFFACT.FRAUD_ASSESSMENT_VALUE (NAME, DESCRIPTION, STEREOTYPE, IS_DETECTION) VALUES ('Confirmed', 'confirmed fraud', 'confirmed', 1), ('Positive', 'suspected fraud', 'positive', 1);
INSERT INTO CFCONFIG.SYSTEM_PROPS (NAME, DESCRIPTION, STEREOTYPE, VALUE) VALUES
('CF.SCHEMA.VERSION', 'CF.SCHEMA.VERSION', 'CF.SCHEMA.VERSION', '1506'),
('CF.DB.SRS', 'CF.DB.SRS', 'CF.DB.SRS', '1003'),
('CF.ICM.CONN.CEURI', 'CF.ICM.CONN.CEURI', 'CF.ICM.CONN.CEURI', 'http://localhost:9080/wsi/FNCEWS40MTOM/'),
('CF.ICM.CONN.J2CAlias', 'CF.ICM.CONN.J2CAlias', 'CF.ICM.CONN.J2CAlias', 'CFCEAlias'),
('CF.ICM.DATA.TargetObjectStores', 'CF.ICM.DATA.TargetObjectStores', 'CF.ICM.DATA.TargetObjectStores', 'TOS'),
('CF.ICM.IIM.REST.URL', 'CF.ICM.IIM.REST.URL', 'CF.ICM.IIM.REST.URL', 'http://localhost:9080/'),
('CF.ICM.IIM.REST.J2CAlias', 'CF.ICM.IIM.REST.J2CAlias', 'CF.ICM.IIM.REST.J2CAlias', 'CFCaseAlias'),
('CF.ICM.SYS.RetryAttempts', 'CF.ICM.SYS.RetryAttempts', 'CF.ICM.SYS.RetryAttempts', '3'),
('CF.ICM.SYS.RetryWaitTimeInSeconds', 'CF.ICM.SYS.RetryWaitTimeInSeconds', 'CF.ICM.SYS.RetryWaitTimeInSeconds', '5'),
('CF.ICM.SYS.GlobalSearchMaxCount', 'CF.ICM.SYS.GlobalSearchMaxCount', 'CF.ICM.SYS.GlobalSearchMaxCount', '500'),
('CF.ICM.DATA.SolutionName', 'CF.ICM.DATA.SolutionName', 'CF.ICM.DATA.SolutionName', 'CounterFraud'),
('CF.ICM.DATA.SolutionPrefix', 'CF.ICM.DATA.SolutionPrefix', 'CF.ICM.DATA.SolutionPrefix', 'CF'),
('CF.ICM.DATA.CaseType', 'CF.ICM.DATA.CaseType', 'CF.ICM.DATA.CaseType', 'CF_Alert'),
('CF.ICM.DATA.DocumentType', 'CF.ICM.DATA.DocumentType', 'CF.ICM.DATA.DocumentType', 'CF_EvidenceDocument'),
('CF.ICM.DATA.CaseName', 'CF.ICM.DATA.CaseName', 'CF.ICM.DATA.CaseName', 'CF_CaseName'),
('CF.ICM.DATA.CaseDesc', 'CF.ICM.DATA.CaseDesc', 'CF.ICM.DATA.CaseDesc', 'CF_CaseDescription'),
('CF.ICM.DATA.SystemKey', 'CF.ICM.DATA.SystemKey', 'CF.ICM.DATA.SystemKey', 'CF_cf_caseprop_systemkey'),
('CF.SPSS.CONN.CADSBaseURL', 'CF.SPSS.CONN.CADSBaseURL', 'CF.SPSS.CONN.CADSBaseURL', 'http://localhost:9080/spss'),
('CF.SPSS.CONN.J2CAlias', 'CF.SPSS.CONN.J2CAlias', 'CF.SPSS.CONN.J2CAlias', 'CFSPSSAlias'),
('CF.SPSS.ADAPTOR.JobPollInterval', 'CF.SPSS.ADAPTOR.JobPollInterval', 'CF.SPSS.ADAPTOR.JobPollInterval', '1000'),
('CF.II.SYS.DataSource', 'CF.II.SYS.DataSource', 'CF.II.SYS.DataSource', 'CFM'),
('CF.DM.AGENT_TYPES', 'CF.DM.AGENT_TYPES', 'CF.DM.AGENT_TYPES', 'IIB,SPSS,SQL,ODM'),
('CF.DM.LogDirectory', 'CF.DM.LogDirectory', 'CF.DM.LogDirectory', ''),
('CF.DM.LogFileSize', 'CF.DM.LogFileSize', 'CF.DM.LogFileSize', '1048576'),
('CF.DM.ODM.RES.URL', 'CF.DM.ODM.RES.URL', 'CF.DM.ODM.RES.URL', 'http://localhost:9080/res'),
('CF.DM.ODM.RES.J2CALIAS', 'CF.DM.ODM.RES.J2CALIAS', 'CF.DM.ODM.RES.J2CALIAS', 'CFODMAlias'),
('CF.DM.SQL.DWDB', 'CF.DM.SQL.DWDB', 'CF.DM.SQL.DWDB', 'jdbc/dwdb'),
('CF.DM.SPSS.PYTHON.LOCATION', 'CF.DM.SPSS.PYTHON.LOCATION', 'CF.DM.SPSS.PYTHON.LOCATION', 'stubs/src/main/python/spss-python'),
('CF.DM.SPSS.EXECUTOR.CLASS', 'CF.DM.SPSS.EXECUTOR.CLASS', 'CF.DM.SPSS.EXECUTOR.CLASS', 'com.ibm.cf.rest.deploy.agent.work.SPSSAgentExecutor'),
('CF.MQ.HOST', 'CF.MQ.HOST', 'CF.MQ.HOST', 'localhost'),
('CF.MQ.PORT', 'CF.MQ.PORT', 'CF.MQ.PORT', '61616'),
('CF.MQ.QMGR', 'CF.MQ.QMGR', 'CF.MQ.QMGR', 'CFQM'),
('CF.MQ.HOME', 'CF.MQ.HOME', 'CF.MQ.HOME', 'data/mq'),
('CF.MQ.EXECUTION.GROUP', 'CF.MQ.EXECUTION.GROUP', 'CF.MQ.EXECUTION.GROUP', 'default'),
('CF.MQSI.HOME', 'CF.MQSI.HOME', 'CF.MQSI.HOME', 'data/mqsi'),
('CF.MQSI.JRE.HOME', 'CF.MQSI.JRE.HOME', 'CF.MQSI.JRE.HOME', 'data/mqsi/jre'),
('CF.DM.IIB.REST.URL', 'CF.DM.IIB.REST.URL', 'CF.DM.IIB.REST.URL', 'http://localhost:9080/'),
('CF.DM.SPSS.REST.URL', 'CF.DM.SPSS.REST.URL', 'CF.DM.SPSS.REST.URL', 'http://localhost:9080/'),
('CF.DM.SPSS.REST.J2CALIAS', 'CF.DM.SPSS.REST.J2CALIAS', 'CF.DM.SPSS.REST.J2CALIAS', 'CFDMAlias'),
('CF.DM.SQL.REST.URL', 'CF.DM.SQL.REST.URL', 'CF.DM.SQL.REST.URL', 'http://localhost:9080/'),
('CF.DM.COGNOS.REST.URL', 'CF.DM.COGNOS.REST.URL', 'CF.DM.COGNOS.REST.URL', 'http://localhost:9080/'),
('CF.DM.ODM.REST.URL', 'CF.DM.ODM.REST.URL', 'CF.DM.ODM.REST.URL', 'http://localhost:9080/'),
('CF.DI.TypeOverrides', 'CF.DI.TypeOverrides', 'CF.DI.TypeOverrides', 'character varying=varchar;character=char;character large object=clob;binary large object=blob;double precision=double');
INSERT INTO CFFACT.PARTY_NAME_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Legal', 'legal name', 'legal'), ('Alias', 'alias', 'alias');
INSERT INTO CFFACT.ADDRESS_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Legal', 'legal address', 'legal'), ('Mailing', 'mailing address', 'mailing');
INSERT INTO CFFACT.ACCOUNT_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Checking', 'checking account', 'checking'), ('Savings', 'savings account', 'savings'), ('Credit card', 'credit card account', 'credit_card');
INSERT INTO CFFACT.TRANSACTION_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Payment', 'payment', 'payment'), ('Transfer', 'transfer', 'transfer'), ('Withdrawal', 'withdrawal', 'withdrawal');
INSERT INTO CFFACT.EVENT_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Login', 'login', 'login'), ('Claim', 'claim', 'claim');
INSERT INTO CFFACT.PHYSICAL_OBJECT_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Vehicle', 'vehicle', 'vehicle'), ('Device', 'device', 'device');
INSERT INTO CFFACT.CARD_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Debit', 'debit card', 'debit'), ('Credit', 'credit card', 'credit');
INSERT INTO CFFACT.GENDER (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Male', 'male', 'male'), ('Female', 'female', 'female');
INSERT INTO CFFACT.COUNTRY_REGION (NAME, DESCRIPTION, STEREOTYPE) VALUES ('United States', 'United States', 'US'), ('United Kingdom', 'United Kingdom', 'GB');
INSERT INTO CFFACT.CURRENCY (SYMBOL, NAME, DESCRIPTION, STEREOTYPE) VALUES ('USD', 'US dollar', 'US dollar', 'usd'), ('GBP', 'Pound sterling', 'Pound sterling', 'gbp');
INSERT INTO CFFACT.ACCOUNT_ROLE_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Owner', 'account owner', 'owner'), ('Signatory', 'signatory', 'signatory');
INSERT INTO CFFACT.ANNOTATION_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Note', 'note', 'note'), ('Comment', 'comment', 'comment');
INSERT INTO CFFACT.FRAUD_ASSESSMENT_CONTEXT (NAME, DESCRIPTION, STEREOTYPE) VALUES ('Onboarding', 'onboarding', 'onboarding'), ('Claims', 'claims', 'claims');
INSERT INTO CFFACT.PROPERTY_FORM (NAME, DESCRIPTION, STEREOTYPE) VALUES ('String', 'string', 'string'), ('Case document', 'CaseDocument', 'CaseDocument'), ('Checklist', 'CheckList', 'CheckList');
