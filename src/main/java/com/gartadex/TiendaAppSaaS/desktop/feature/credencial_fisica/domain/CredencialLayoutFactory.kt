/*
 * Builds the element list for a credential card from a style, the enabled fields and the card
 * size, with every position and size given as a fraction of the canvas. construir picks one
 * builder for each style and orientation, and then stamps the border flag onto the result. Most
 * builders turn the enabled fields into Fila rows, either one column or a left and right pair, and
 * hand each column to apilarEnRect. That function places the rows inside a rectangle and shrinks
 * them together when they do not fit. Fixed pieces are placed by absolute coordinates and added
 * around the stacked rows: colour bands, hero photos, the company header, the code footer and the
 * date.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.AlineacionTexto
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.FuenteEtiqueta

/**
 * Motor de maquetación de credenciales.
 *
 * Cada plantilla de montaje describe su composición con filas (altura relativa)
 * apiladas por una función genérica; eso permite que el contenido SIEMPRE
 * se acomode al lienzo del tamaño elegido (apaisado o vertical, vía
 * [TamanoCredencial.aspecto]). Los campos desactivados no generan fila.
 */
object CredencialLayoutFactory {

    // Colores de texto: blanco sobre bandas y gris atenuado sobre fondo claro.
    private const val BLANCO = 0xFFFFFFFF.toInt()
    /**
     * 0xFF... is a Long literal, and toInt keeps its low 32 bits. Both colours therefore become
     * negative Ints with the alpha byte 0xFF at the top.
     */
    private const val MUTED = 0xFF8A8A8A.toInt()

    /**
     * Each style has one builder for a vertical size and one for a horizontal size, and
     * tamano.esVertical chooses between them. Builders receive only the fields and the size, so a
     * new style needs a new enum branch here as well as two builders.
     */
    fun construir(
        estilo: EstiloCredencial,
        campos: CamposCredencial,
        tamano: TamanoCredencial,
    ): CredencialLayout {
        val v = tamano.esVertical
        // The when has no else branch. Adding a value to EstiloCredencial stops this from
        // compiling until that value gets a branch here.
        val layout = when (estilo) {
            EstiloCredencial.CORPORATIVA -> if (v) corporativaV(campos, tamano) else corporativaH(campos, tamano)
            EstiloCredencial.MODERNA -> if (v) modernaV(campos, tamano) else modernaH(campos, tamano)
            EstiloCredencial.FOTO_GRANDE -> if (v) fotoGrandeV(campos, tamano) else fotoGrandeH(campos, tamano)
            EstiloCredencial.MINIMALISTA -> if (v) minimalistaV(campos, tamano) else minimalistaH(campos, tamano)
            EstiloCredencial.SOLO_QR -> if (v) soloQrV(campos, tamano) else soloQrH(campos, tamano)
            EstiloCredencial.BANDA_LATERAL -> if (v) bandaLateralV(campos, tamano) else bandaLateralH(campos, tamano)
            EstiloCredencial.DOS_TONOS -> if (v) dosTonosV(campos, tamano) else dosTonosH(campos, tamano)
        }
        // No builder sets mostrarBorde, so it is applied here once for all fourteen layouts. Every
        // other property of the builder's result is kept unchanged by the copy.
        return layout.copy(
            mostrarBorde = campos.mostrarBorde,
        )
    }

    // ====================================================================
    //  Plantilla GENÉRICA: apila filas independientes de alturas relativas.
    //  Un campo desactivado no aporta fila y el resto se redistribuye.
    // ====================================================================
    private data class Fila(
        val tipo: TipoElementoCredencial,
        val altoRel: Float,
        val anchoRel: Float = 0f,
        val fuente: FuenteEtiqueta = FuenteEtiqueta.SANS,
        val negrita: Boolean = false,
        val alineacion: AlineacionTexto = AlineacionTexto.CENTRO,
        val escala: Float = 0.9f,
        val color: Int? = null,
        val forma: FormaFoto = FormaFoto.CIRCULO,
        val logoEnAvatar: Boolean = false,
    )

    /** Bloque cuadrado (QR / logo) cuyo alto sale del aspecto real del lienzo. */
    private fun cuadrada(tipo: TipoElementoCredencial, anchoRel: Float, aspecto: Float): Fila =
        Fila(tipo, altoRel = anchoRel * aspecto, anchoRel = anchoRel)

    /**
     * Fila del avatar de identidad. Si el campo Logo está activo el avatar
     * muestra el logo; si no, la foto.
     */
    private fun avatar(c: CamposCredencial, anchoRel: Float, aspecto: Float): Fila =
        Fila(TipoElementoCredencial.FOTO, altoRel = anchoRel * aspecto, anchoRel = anchoRel, logoEnAvatar = c.mostrarLogo)

    /**
     * Apila [filas] dentro del rectángulo normalizado (x0,y0)-(x1,y1) del lienzo:
     * centra cada fila en X, las reparte en vertical y, si el total excede el
     * área, escala todo el conjunto para CABER. Nada se sale del borde,
     * independiente de cuántas filas estén activas.
     */
    private fun apilarEnRect(
        x0: Float, y0: Float, x1: Float, y1: Float,
        gap: Float,
        filas: List<Fila>,
    ): List<ElementoCredencial> {
        /**
         * An empty column adds no elements. A column-based builder whose side has nothing enabled
         * simply leaves that side blank.
         */
        if (filas.isEmpty()) return emptyList()
        /**
         * The region is clamped to at least 0.05 on each axis. An inverted or zero-size rectangle,
         * such as a body top pushed below its bottom, still gives a positive divisor and a usable
         * width.
         */
        val regionW = (x1 - x0).coerceAtLeast(0.05f)
        val regionH = (y1 - y0).coerceAtLeast(0.05f)
        val padX = regionW * 0.04f
        /**
         * This is the unscaled height of the stack: all row heights plus one gap between each pair
         * of rows. For rows of 0.2 and 0.3 with a gap of 0.02, the total is 0.52.
         */
        val totalBruto = filas.sumOf { it.altoRel.toDouble() }.toFloat() + gap * (filas.size - 1)
        /**
         * The factor only shrinks the stack and never enlarges it. With a total of 0.52 in a
         * region 0.4 high, the factor is 0.4 / 0.52 ≈ 0.769. The rows then become about 0.154 and
         * 0.231 high, and the gap becomes about 0.0154.
         */
        val factor = if (totalBruto > regionH) regionH / totalBruto else 1f
        val gapEf = gap * factor
        /**
         * The leftover height is split evenly above and below the stack. When the stack was
         * scaled, the leftover is zero and the first row starts exactly at y0. Rows totalling 0.3
         * in a region 0.7 high start at y0 + 0.2.
         */
        var y = y0 + (regionH - totalBruto * factor) / 2f  // centrado vertical en su caja
        /**
         * Rows are emitted in list order from top to bottom. The order in which a builder adds
         * rows is therefore the visual order. An anchoRel of 0 or less means the row takes the
         * full width minus a padding of 4% on each side. A positive anchoRel is scaled by the same
         * factor and capped at that padded width, while the height stays at altoRel * factor.
         */
        return filas.map { f ->
            val altoEf = f.altoRel * factor
            // Ancho: explícito (cuadradas) o todo el ancho disponible con padding.
            val anchoRel = if (f.anchoRel <= 0f) regionW - 2 * padX
                           else minOf(f.anchoRel * factor, regionW - 2 * padX)
            // Every row is centred horizontally in the region. For x0 = 0.10 and x1 = 0.90, the
            // padded width is 0.736 and a full-width row starts at x = 0.132.
            val x = x0 + (regionW - anchoRel) / 2f
            val e = ElementoCredencial(
                tipo = f.tipo, x = x, y = y, ancho = anchoRel, alto = altoEf,
                fuente = f.fuente, negrita = f.negrita, alineacion = f.alineacion,
                escalaTexto = f.escala, colorTexto = f.color, formaFoto = f.forma,
                logoEnAvatar = f.logoEnAvatar,
            )
            // The cursor moves down by the row height plus the scaled gap, so the last row is
            // followed by no gap.
            y += altoEf + gapEf
            e
        }
    }

    // ====================================================================
    //  1) CORPORATIVA — cabecera de color (opcional) + identidad centrada
    // ====================================================================

    private fun corporativaV(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        // aspecto is taken from the size and passed to the square helpers, so square blocks follow
        // the chosen canvas proportions.
        val a = t.aspecto
        // The header band is twice as tall when it holds the company name. Without the name, the
        // band list is empty, but bandaSuperiorRel still records 0.10. The body therefore still
        // starts below that height.
        val bandaH = if (c.mostrarNombreEmpresa) 0.20f else 0.10f
        val banda = if (c.mostrarNombreEmpresa) headerEmpresa(bandaH) else emptyList()
        val filas = buildList {
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.32f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.085f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.050f))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.042f, color = MUTED))
            if (c.mostrarDepartamento) add(Fila(TipoElementoCredencial.DEPARTAMENTO, 0.040f, color = MUTED))
            add(cuadrada(TipoElementoCredencial.QR, 0.58f, a))
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.038f, fuente = FuenteEtiqueta.MONO))
            textoLibre(c)
        }
        // The body starts 0.03 below the band and ends at 0.93, which leaves the bottom strip for
        // the date. NOMBRE and QR rows are always added. The other rows appear only when their
        // flags are set.
        val body = apilarEnRect(0.10f, bandaH + 0.03f, 0.90f, 0.93f, 0.020f, filas)
        // The element order is band text, then body, then date. bandaSuperiorRel carries the band
        // height separately from the elements.
        return CredencialLayout(t, banda + body + fechaPie(), bandaSuperiorRel = bandaH)
    }

    private fun corporativaH(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        // The horizontal variant uses a taller band than the vertical one: 0.24 with the company
        // name and 0.12 without it.
        val bandaH = if (c.mostrarNombreEmpresa) 0.24f else 0.12f
        val banda = if (c.mostrarNombreEmpresa) headerEmpresa(bandaH) else emptyList()
        // Avatar/Nombre/Cargo/Rol en columna izquierda; QR/Código en derecha.
        val colIzq = buildList {
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.24f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.100f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.060f))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.050f, color = MUTED))
            if (c.mostrarDepartamento) add(Fila(TipoElementoCredencial.DEPARTAMENTO, 0.050f, color = MUTED))
            textoLibre(c)
        }
        val colDer = buildList {
            add(cuadrada(TipoElementoCredencial.QR, 0.40f, a))
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.050f, fuente = FuenteEtiqueta.MONO))
        }
        val top = bandaH + 0.03f
        // The two columns are stacked by separate calls, so each one gets its own scale factor and
        // its own vertical centring. The 0.02 space between x = 0.53 and x = 0.55 separates the
        // columns.
        val izq = apilarEnRect(0.05f, top, 0.53f, 0.90f, 0.020f, colIzq)
        val der = apilarEnRect(0.55f, top, 0.97f, 0.90f, 0.020f, colDer)
        return CredencialLayout(t, banda + izq + der + fechaPie(), bandaSuperiorRel = bandaH)
    }

    // ====================================================================
    //  2) MODERNA — banda inferior con el código
    // ====================================================================

    private fun modernaV(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        // The footer band takes the bottom 13% of the canvas. In this style, CODIGO appears only
        // inside the footer and never as a body row.
        val footerH = 0.13f
        val body = buildList {
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.050f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true))
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.30f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.080f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.050f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.042f, color = MUTED))
            textoLibre(c)
            add(cuadrada(TipoElementoCredencial.QR, 0.54f, a))
        }
        // The body ends 0.02 above the footer, at 1 - 0.13 - 0.02 = 0.85. The QR is added last, so
        // it sits just above the footer.
        val bodyEls = apilarEnRect(0.10f, 0.05f, 0.90f, 1f - footerH - 0.02f, 0.018f, body)
        // The footer list is empty when the code is hidden. bandaInferiorRel is still set, so the
        // band height is recorded anyway.
        val footer = footerBanda(footerH, c.mostrarCodigo)
        // Neither variant of this style adds fechaPie, so MODERNA layouts carry no FECHA element.
        return CredencialLayout(t, bodyEls + footer, bandaInferiorRel = footerH)
    }

    private fun modernaH(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        val footerH = 0.16f
        // Both columns share this bottom edge, 1 - 0.16 - 0.02 = 0.82. The QR alone in the right
        // column is centred vertically against the text column's region.
        val bottom = 1f - footerH - 0.02f
        val izq = buildList {
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.060f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true))
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.24f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.100f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.060f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.050f, color = MUTED))
            textoLibre(c)
        }
        val der = buildList { add(cuadrada(TipoElementoCredencial.QR, 0.40f, a)) }
        val izqEls = apilarEnRect(0.05f, 0.05f, 0.55f, bottom, 0.018f, izq)
        val derEls = apilarEnRect(0.57f, 0.05f, 0.97f, bottom, 0.020f, der)
        val top = footerBanda(footerH, c.mostrarCodigo)
        return CredencialLayout(t, izqEls + derEls + top, bandaInferiorRel = footerH)
    }

    // ====================================================================
    //  3) FOTO GRANDE — foto dominante (superior en vertical / izquierda en horizontal)
    // ====================================================================

    private fun fotoGrandeV(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        val hero = mutableListOf<ElementoCredencial>()
        val topY: Float
        if (c.mostrarFoto || c.mostrarLogo) {
            // The hero photo is placed directly, not through apilarEnRect. It is never scaled, and
            // its rectangle stays the same however many text rows are enabled. It uses a
            // rectangular shape, and it shows the logo when the logo field is on.
            hero += ElementoCredencial(TipoElementoCredencial.FOTO, 0.12f, 0.06f, 0.76f, 0.34f,
                formaFoto = FormaFoto.RECTANGULO, logoEnAvatar = c.mostrarLogo)
            // The body top repeats the hero's top (0.06) and height (0.34) and adds a 0.04 gap,
            // which gives 0.44. Without a photo or logo, the body starts at 0.08. The two numbers
            // here must be changed together with the hero's.
            topY = 0.06f + 0.34f + 0.04f
        } else topY = 0.08f
        val body = buildList {
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.045f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.085f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.050f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.042f, color = MUTED))
            textoLibre(c)
            add(cuadrada(TipoElementoCredencial.QR, 0.50f, a))
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.038f, fuente = FuenteEtiqueta.MONO))
        }
        // In the vertical variant, the text and the QR are compressed into 0.44 to 0.93 when the
        // hero is present. With many enabled rows, the scale factor drops well below 1.
        val bodyEls = apilarEnRect(0.12f, topY, 0.88f, 0.93f, 0.015f, body)
        return CredencialLayout(t, hero + bodyEls + fechaPie())
    }

    private fun fotoGrandeH(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        val hero = mutableListOf<ElementoCredencial>()
        val leftX: Float
        if (c.mostrarFoto || c.mostrarLogo) {
            // In the horizontal variant, the hero takes a fixed column on the left: it starts at x
            // = 0.05 and is 0.36 wide.
            hero += ElementoCredencial(TipoElementoCredencial.FOTO, 0.05f, 0.10f, 0.36f, 0.80f,
                formaFoto = FormaFoto.RECTANGULO, logoEnAvatar = c.mostrarLogo)
            // The body starts 0.04 to the right of the hero (0.05 + 0.36 + 0.04 = 0.45), or at
            // 0.06 when there is no hero. These values track the hero's x and width above.
            leftX = 0.05f + 0.36f + 0.04f
        } else leftX = 0.06f
        val body = buildList {
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.060f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.110f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.060f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.050f, color = MUTED))
            textoLibre(c)
            add(cuadrada(TipoElementoCredencial.QR, 0.34f, a))
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.050f, fuente = FuenteEtiqueta.MONO))
        }
        // All text rows and the QR share one column from leftX to 0.97. The rows are centred in
        // that column, not aligned with the hero's vertical span.
        val bodyEls = apilarEnRect(leftX, 0.06f, 0.97f, 0.92f, 0.015f, body)
        return CredencialLayout(t, hero + bodyEls + fechaPie())
    }

    // ====================================================================
    //  4) MINIMALISTA — sin bandas, acentos en gris
    // ====================================================================

    private fun minimalistaV(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        val filas = buildList {
            // The minimalist style draws no band, and the company name is a muted body row instead
            // of white header text.
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.050f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true, color = MUTED))
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.26f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.100f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.050f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.042f, color = MUTED))
            // The QR is the largest block in this style, and it comes before the code and the free
            // text, so it is followed by those rows.
            add(cuadrada(TipoElementoCredencial.QR, 0.66f, a))
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.040f, fuente = FuenteEtiqueta.MONO))
            textoLibre(c)
        }
        // Stacking starts at 0.07 with no band above it. The date below 0.93 is the only fixed
        // element.
        val body = apilarEnRect(0.12f, 0.07f, 0.88f, 0.93f, 0.020f, filas)
        return CredencialLayout(t, body + fechaPie())
    }

    private fun minimalistaH(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        val izq = buildList {
            // In the horizontal variant, every text row, including CODIGO, goes in the left
            // column. The QR is alone on the right.
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.070f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true, color = MUTED))
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.26f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.120f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.070f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.060f, color = MUTED))
            // CODIGO here uses the default centred alignment and the default colour, unlike the
            // muted code in the SOLO_QR style.
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.050f, fuente = FuenteEtiqueta.MONO))
            textoLibre(c)
        }
        val der = buildList { add(cuadrada(TipoElementoCredencial.QR, 0.44f, a)) }
        val izqEls = apilarEnRect(0.05f, 0.08f, 0.55f, 0.92f, 0.020f, izq)
        val derEls = apilarEnRect(0.57f, 0.08f, 0.97f, 0.92f, 0.020f, der)
        return CredencialLayout(t, izqEls + derEls + fechaPie())
    }

    // ====================================================================
    //  5) SOLO QR — QR dominante con el nombre
    // ====================================================================

    private fun soloQrV(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        val filas = buildList {
            // The QR is added first, so it sits at the top with the name under it. Its 0.78 width
            // is capped at the padded width 0.84 - 2 * 0.0336 ≈ 0.773 when no scaling occurs.
            add(cuadrada(TipoElementoCredencial.QR, 0.78f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.070f, negrita = true))
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.040f, fuente = FuenteEtiqueta.MONO, color = MUTED))
            textoLibre(c)
        }
        // A wider gap of 0.03 separates the large QR from the text below it.
        val body = apilarEnRect(0.08f, 0.06f, 0.92f, 0.93f, 0.030f, filas)
        return CredencialLayout(t, body + fechaPie())
    }

    private fun soloQrH(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        // The left column holds only the QR. A single row is centred vertically and scaled only if
        // its height exceeds 0.84.
        val izq = buildList { add(cuadrada(TipoElementoCredencial.QR, 0.42f, a)) }
        val der = buildList {
            // Right-column text is left-aligned, while the rows are still centred as blocks within
            // the column.
            add(Fila(TipoElementoCredencial.NOMBRE, 0.120f, negrita = true, alineacion = AlineacionTexto.IZQUIERDA))
            if (c.mostrarCodigo) add(Fila(TipoElementoCredencial.CODIGO, 0.060f, fuente = FuenteEtiqueta.MONO, alineacion = AlineacionTexto.IZQUIERDA, color = MUTED))
            textoLibre(c)
        }
        val izqEls = apilarEnRect(0.05f, 0.08f, 0.52f, 0.92f, 0.020f, izq)
        val derEls = apilarEnRect(0.55f, 0.08f, 0.97f, 0.92f, 0.030f, der)
        return CredencialLayout(t, izqEls + derEls + fechaPie())
    }

    // ====================================================================
    //  6) BANDA LATERAL — banda vertical a la izquierda
    // ====================================================================

    private fun bandaLateralV(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        // The side band width bw is also used to offset the body, which starts at bw + 0.06 =
        // 0.22. The band and the body move together when bw changes.
        val bw = 0.16f
        // The band element covers the full height, from y = 0 to y = 1. It is listed first, so it
        // comes before every body element in the result.
        val stripe = listOf(ElementoCredencial(TipoElementoCredencial.BANDA, 0f, 0f, bw, 1f))
        val filas = buildList {
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.050f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true))
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.30f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.080f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.050f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.042f, color = MUTED))
            if (c.mostrarDepartamento) add(Fila(TipoElementoCredencial.DEPARTAMENTO, 0.040f, color = MUTED))
            textoLibre(c)
            add(cuadrada(TipoElementoCredencial.QR, 0.52f, a))
        }
        // The body runs from just right of the band to 0.96, and the QR is last. Photo, text and
        // QR all share one scale factor.
        val body = apilarEnRect(bw + 0.06f, 0.05f, 0.96f, 0.93f, 0.020f, filas)
        return CredencialLayout(t, stripe + body + fechaPie())
    }

    private fun bandaLateralH(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        // The horizontal variant uses a narrower band of 0.12. The left column starts at bw + 0.04
        // = 0.16 and ends at 0.58, 0.02 before the QR column.
        val bw = 0.12f
        val stripe = listOf(ElementoCredencial(TipoElementoCredencial.BANDA, 0f, 0f, bw, 1f))
        val izq = buildList {
            if (c.mostrarNombreEmpresa) add(Fila(TipoElementoCredencial.EMPRESA_NOMBRE, 0.060f, fuente = FuenteEtiqueta.CONDENSADA, negrita = true))
            if (c.mostrarFoto || c.mostrarLogo) add(avatar(c, 0.24f, a))
            add(Fila(TipoElementoCredencial.NOMBRE, 0.100f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.060f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.050f, color = MUTED))
            textoLibre(c)
        }
        val der = buildList { add(cuadrada(TipoElementoCredencial.QR, 0.40f, a)) }
        val izqEls = apilarEnRect(bw + 0.04f, 0.06f, 0.58f, 0.92f, 0.020f, izq)
        val derEls = apilarEnRect(0.60f, 0.06f, 0.97f, 0.92f, 0.020f, der)
        return CredencialLayout(t, stripe + izqEls + derEls + fechaPie())
    }

    // ====================================================================
    //  7) DOS TONOS — banda de color + cuerpo claro, foto en el corte
    // ====================================================================

    private fun dosTonosV(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        // The coloured band covers the top 42% of the canvas.
        val bandaH = 0.42f
        val photoW = 0.30f
        // The photo height is the photo width times aspecto. If aspecto were 1, photoH would be
        // 0.30, and the photo would span y = 0.42 - 0.15 = 0.27 to 0.57.
        val photoH = photoW * a   // foto cuadrada según el aspecto del lienzo
        val head = buildList {
            add(ElementoCredencial(TipoElementoCredencial.BANDA, 0f, 0f, 1f, bandaH))
            if (c.mostrarNombreEmpresa) {
                add(ElementoCredencial(TipoElementoCredencial.EMPRESA_NOMBRE, 0.08f, 0.06f, 0.84f, 0.06f,
                    fuente = FuenteEtiqueta.CONDENSADA, negrita = true, alineacion = AlineacionTexto.CENTRO, colorTexto = BLANCO))
            }
            // The company name is white text placed at fixed coordinates inside the band. It uses
            // the same CONDENSADA bold style as the other header texts. The photo is centred
            // horizontally at (1 - 0.30) / 2 = 0.35, and it is marked fondoClaro.
            if (c.mostrarFoto || c.mostrarLogo) {
                // La foto queda CENTRADA sobre la frontera de los dos tonos.
                add(ElementoCredencial(TipoElementoCredencial.FOTO, (1f - photoW) / 2f, bandaH - photoH / 2f,
                    photoW, photoH, logoEnAvatar = c.mostrarLogo, fondoClaro = true))
            }
        }
        // The body starts 0.02 below the photo's bottom edge. With the example above, that gives
        // 0.42 + 0.15 + 0.02 = 0.59. The half photo height is added even when neither photo nor
        // logo is enabled.
        val bodyTop = bandaH + photoH / 2f + 0.02f
        val body = buildList {
            add(Fila(TipoElementoCredencial.NOMBRE, 0.080f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.050f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.042f, color = MUTED))
            if (c.mostrarDepartamento) add(Fila(TipoElementoCredencial.DEPARTAMENTO, 0.040f, color = MUTED))
            textoLibre(c)
            add(cuadrada(TipoElementoCredencial.QR, 0.48f, a))
        }
        val bodyEls = apilarEnRect(0.10f, bodyTop, 0.90f, 0.93f, 0.020f, body)
        return CredencialLayout(t, head + bodyEls + fechaPie())
    }

    private fun dosTonosH(c: CamposCredencial, t: TamanoCredencial): CredencialLayout {
        val a = t.aspecto
        // In the horizontal variant, the band becomes a left column 0.42 wide that covers the full
        // height.
        val bandaW = 0.42f
        val head = buildList {
            add(ElementoCredencial(TipoElementoCredencial.BANDA, 0f, 0f, bandaW, 1f))
            if (c.mostrarNombreEmpresa) {
                add(ElementoCredencial(TipoElementoCredencial.EMPRESA_NOMBRE, 0.03f, 0.08f, bandaW - 0.06f, 0.07f,
                    fuente = FuenteEtiqueta.CONDENSADA, negrita = true, alineacion = AlineacionTexto.CENTRO, colorTexto = BLANCO))
            }
            if (c.mostrarFoto || c.mostrarLogo) {
                // The photo is 0.12 narrower than the band, so it is 0.30 wide and centred at x =
                // 0.06. It starts at the fixed y = 0.30, and its height is 0.30 * aspecto. That
                // height is not checked against the canvas bottom.
                val pw = bandaW - 0.12f
                val ph = pw * a
                add(ElementoCredencial(TipoElementoCredencial.FOTO, (bandaW - pw) / 2f, 0.30f, pw, ph,
                    logoEnAvatar = c.mostrarLogo, fondoClaro = true))
            }
        }
        val body = buildList {
            add(Fila(TipoElementoCredencial.NOMBRE, 0.100f, negrita = true))
            if (c.mostrarCargo) add(Fila(TipoElementoCredencial.CARGO, 0.060f, color = MUTED))
            if (c.mostrarRol) add(Fila(TipoElementoCredencial.ROL, 0.050f, color = MUTED))
            textoLibre(c)
            add(cuadrada(TipoElementoCredencial.QR, 0.40f, a))
        }
        // The body starts 0.04 to the right of the band's edge, at x = 0.46, and ends at 0.97.
        val bodyEls = apilarEnRect(bandaW + 0.04f, 0.06f, 0.97f, 0.92f, 0.020f, body)
        return CredencialLayout(t, head + bodyEls + fechaPie())
    }

    // ====================================================================
    //  Helpers compartidos
    // ====================================================================

    /** Agrega la fila de texto libre si el campo está activo. */
    private fun MutableList<Fila>.textoLibre(c: CamposCredencial) {
        // This function is called inside the buildList blocks, so it is available wherever the
        // builder's list is the receiver. Where it is called decides where the free text lands in
        // the stack. Its row is 0.045 high and muted.
        if (c.mostrarTextoLibre) add(Fila(TipoElementoCredencial.TEXTO_LIBRE, 0.045f, color = MUTED))
    }

    /**
     * The company-name text is 46% of the band height and is centred vertically within the band.
     * For a band of 0.20, the text is 0.092 high, starting at y = 0.054. Its x of 0.07 and width
     * of 0.86 leave equal 0.07 margins on both sides.
     */
    private fun headerEmpresa(altoBanda: Float): List<ElementoCredencial> {
        val altoTexto = altoBanda * 0.46f
        return listOf(
            ElementoCredencial(TipoElementoCredencial.EMPRESA_NOMBRE, 0.07f, (altoBanda - altoTexto) / 2f,
                0.86f, altoTexto, fuente = FuenteEtiqueta.CONDENSADA, negrita = true,
                alineacion = AlineacionTexto.CENTRO, colorTexto = BLANCO),
        )
    }

    /**
     * This returns nothing when the code is hidden, so the footer band then holds no text.
     */
    private fun footerBanda(altoFooter: Float, mostrarCodigo: Boolean): List<ElementoCredencial> {
        if (!mostrarCodigo) return emptyList()
        // The code text is half the footer height and is centred in the footer. For a footer of
        // 0.13, the text is 0.065 high and starts at 0.87 + 0.0325 = 0.9025. The date row from
        // fechaPie starts at 0.955 and ends at 0.987, which is below the 0.92 or 0.93 bottom of
        // each body rectangle. It is right-aligned, uses a smaller text scale of 0.80, and is
        // muted.
        val altoTexto = altoFooter * 0.50f
        return listOf(
            ElementoCredencial(TipoElementoCredencial.CODIGO, 0.08f,
                1f - altoFooter + (altoFooter - altoTexto) / 2f, 0.84f, altoTexto,
                fuente = FuenteEtiqueta.MONO, negrita = true, colorTexto = BLANCO),
        )
    }

    /** Fecha, discreta en el borde inferior. */
    private fun fechaPie(): List<ElementoCredencial> = listOf(
        ElementoCredencial(TipoElementoCredencial.FECHA, 0.08f, 0.955f, 0.84f, 0.032f,
            alineacion = AlineacionTexto.DERECHA, escalaTexto = 0.80f, colorTexto = MUTED),
    )
}
