--<ScriptOptions statementTerminator=";"/>
-- test step script
CREATE TABLE CFAUDIT.UPGRADE_NOTE
 (PATH VARCHAR(200));
INSERT INTO CFAUDIT.UPGRADE_NOTE VALUES ('${exportPath}');
