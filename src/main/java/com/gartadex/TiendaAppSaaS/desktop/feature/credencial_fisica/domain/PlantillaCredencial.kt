/*
 * Pairs each credential style with a display name, a description, the fields it shows by default
 * and a suggested size. The companion object holds a fixed catalogue of these templates and looks
 * one up by style. The catalogue has exactly one entry for each of the seven EstiloCredencial
 * values, so a lookup by any non-null style finds its own template. Only a null style falls back
 * to the first entry.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

/**
 * Plantilla predefinida de credencial. Incluye el estilo, qué campos muestra por defecto,
 * el tamaño y una descripción de lo que produce.
 */
data class PlantillaCredencial(
    val estilo: EstiloCredencial,
    val nombre: String,
    val descripcion: String,
    /** Campos que trae activos por defecto. */
    val camposPorDefecto: CamposCredencial,
    val tamanoSugerido: TamanoCredencial,
) {
    /**
     * The catalogue and lookup belong to the class rather than to any instance, so every caller
     * reads the same immutable list.
     */
    companion object {
        /**
         * Order matters because porEstilo falls back to the first element, which is currently the
         * Corporativa template. Any CamposCredencial argument not passed here takes that class's
         * own default. Foto grande is the only entry that sets mostrarLogo explicitly and the only
         * one that suggests GAFETE_VERTICAL instead of CR80_VERTICAL.
         */
        val PRECONFIGURADAS: List<PlantillaCredencial> = listOf(
            PlantillaCredencial(
                estilo = EstiloCredencial.CORPORATIVA,
                nombre = "Corporativa",
                descripcion = "Header de color con logo y empresa, foto, cargo y QR.",
                camposPorDefecto = CamposCredencial(
                    mostrarFoto = true,
                    mostrarNombreCompleto = true, mostrarDepartamento = true,
                ),
                tamanoSugerido = TamanoCredencial.CR80_VERTICAL,
            ),
            PlantillaCredencial(
                estilo = EstiloCredencial.MODERNA,
                nombre = "Moderna",
                descripcion = "Franja de color al pie; foto, nombre y QR sobre blanco.",
                camposPorDefecto = CamposCredencial(
                    mostrarFoto = true,
                    mostrarNombreCompleto = true, mostrarDepartamento = true,
                ),
                tamanoSugerido = TamanoCredencial.CR80_VERTICAL,
            ),
            PlantillaCredencial(
                estilo = EstiloCredencial.FOTO_GRANDE,
                nombre = "Foto grande",
                descripcion = "Foto destacada, nombre y cargo, QR al pie.",
                camposPorDefecto = CamposCredencial(
                    mostrarFoto = true,
                    mostrarLogo = true,
                    mostrarNombreCompleto = true, mostrarDepartamento = true,
                ),
                tamanoSugerido = TamanoCredencial.GAFETE_VERTICAL,
            ),
            PlantillaCredencial(
                estilo = EstiloCredencial.MINIMALISTA,
                nombre = "Minimalista",
                descripcion = "Nombre y QR, limpio y sin adornos.",
                camposPorDefecto = CamposCredencial(
                    mostrarFoto = false,
                    mostrarNombreCompleto = true, mostrarDepartamento = false,
                    mostrarCodigo = false,
                ),
                tamanoSugerido = TamanoCredencial.CR80_VERTICAL,
            ),
            PlantillaCredencial(
                estilo = EstiloCredencial.SOLO_QR,
                nombre = "Solo QR",
                descripcion = "QR grande con el nombre en chico.",
                camposPorDefecto = CamposCredencial(
                    mostrarFoto = false,
                    mostrarNombreCompleto = false, mostrarDepartamento = false,
                ),
                tamanoSugerido = TamanoCredencial.CR80_VERTICAL,
            ),
            PlantillaCredencial(
                estilo = EstiloCredencial.BANDA_LATERAL,
                nombre = "Banda lateral",
                descripcion = "Franja de color al costado; foto, nombre, cargo y QR sobre blanco.",
                camposPorDefecto = CamposCredencial(
                    mostrarFoto = true,
                    mostrarNombreCompleto = true, mostrarDepartamento = true,
                ),
                tamanoSugerido = TamanoCredencial.CR80_VERTICAL,
            ),
            PlantillaCredencial(
                estilo = EstiloCredencial.DOS_TONOS,
                nombre = "Dos tonos",
                descripcion = "Mitad de color con la empresa; foto sobre el borde y datos abajo.",
                camposPorDefecto = CamposCredencial(
                    mostrarFoto = true,
                    mostrarNombreCompleto = true, mostrarDepartamento = true,
                ),
                tamanoSugerido = TamanoCredencial.CR80_VERTICAL,
            ),
        )

        /**
         * find returns the first template whose estilo matches, so if a style were ever listed
         * twice, the earlier entry would win. For example, porEstilo(EstiloCredencial.SOLO_QR)
         * returns the Solo QR template. porEstilo(null) matches nothing, so it returns the
         * Corporativa template instead. This fallback means the method never returns null.
         */
        fun porEstilo(estilo: EstiloCredencial?): PlantillaCredencial =
            PRECONFIGURADAS.find { it.estilo == estilo } ?: PRECONFIGURADAS.first()
    }
}
