<?xml version="1.0" encoding="UTF-8"?>
<!-- Default transform of a published object into the identity-resolution document: the data source
     code, the object's type and key, and the object itself. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:param name="dsrc_code"/>
	<xsl:template match="/*">
		<identity-document>
			<dsrc-code><xsl:value-of select="$dsrc_code"/></dsrc-code>
			<object-type><xsl:value-of select="local-name()"/></object-type>
			<object-key><xsl:value-of select="concat(systemId, ':', id)"/></object-key>
			<xsl:copy-of select="."/>
		</identity-document>
	</xsl:template>
</xsl:stylesheet>
