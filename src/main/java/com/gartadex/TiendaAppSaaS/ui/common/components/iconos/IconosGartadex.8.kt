package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder

/**
 * Every val below is built once, in declaration order, when the object is first accessed. The same
 * ImageVector is then shared by every caller.
 */
object IconosGartadex {

    private fun ImageVector.Builder.energizantesIcono() {
        trazo { energizantesTrazo() }
    }

    private fun ImageVector.Builder.cervezasIcono() {
        trazo { cervezasTrazo() }
        // Added after the outline, so these dots are painted over it.
        relleno { cervezasRelleno() }
    }

    private fun ImageVector.Builder.jumbosIcono() {
        trazo { jumbosTrazo() }
    }

    private fun ImageVector.Builder.vinosIcono() {
        trazo { vinosTrazo() }
    }

    private fun ImageVector.Builder.licoresIcono() {
        trazo { licoresTrazo() }
    }

    // ============================================================
    // CATEGORIA 1: Bebidas
    // ============================================================

    val energizantes = icono { energizantesIcono() }
    val cervezas = icono { cervezasIcono() }
    val jumbos = icono { jumbosIcono() }
    val vinos = icono { vinosIcono() }
    val licores = icono { licoresIcono() }

    // ============================================================
    // CATEGORIA 2: Snacks, dulces y otros productos
    // ============================================================

    val galletas: ImageVector = icono { galletasIcono() }
    val golosinas: ImageVector = icono { golosinasIcono() }
    val sopasInstantaneas: ImageVector = icono { sopasInstantaneasIcono() }
    val aceiteComestible: ImageVector = icono { aceiteComestibleIcono() }
    val papelHigienico: ImageVector = icono { papelHigienicoIcono() }
    val chocolates: ImageVector = icono { chocolatesIcono() }
    val chicles: ImageVector = icono { chiclesIcono() }
    val paletas: ImageVector = icono { paletasIcono() }
    val gomitas: ImageVector = icono { gomitasIcono() }
    val papasFritas: ImageVector = icono { papasFritasIcono() }
    val poporopos: ImageVector = icono { poporoposIcono() }

    // ─────────────────────────────────────────────────────────────
    // CATEGORIA 1 · Bebidas
    // ─────────────────────────────────────────────────────────────

    /** Cervezas: contorno rectangular redondeado con una línea bajo el borde superior. */
    private fun PathBuilder.cervezasTrazo() {
        // Cuerpo con esquinas redondeadas
        rectR(7.5f, 5.5f, 16.5f, 20.5f, 1.4f)
        // Línea horizontal bajo el borde superior
        moveTo(7.5f, 8f)
        lineTo(16.5f, 8f)
    }

    /** Burbujas de la cerveza. */
    private fun PathBuilder.cervezasRelleno() {
        // Radius 0.6 at y 6.9 keeps this bubble (6.3 to 7.5) between the top edge at 5.5 and the
        // line at 8.
        circulo(12f, 6.9f, 0.6f)
        circulo(10f, 12f, 0.5f)
        circulo(13.8f, 14.5f, 0.5f)
    }

    /** Botella de licor: tapa, cuello corto, cuerpo ancho y etiqueta. */
    private fun PathBuilder.licoresTrazo() {
        // Tapa
        rectR(10.6f, 3.4f, 13.4f, 5.6f, 0.4f)
        // Cuello
        moveTo(11.2f, 5.6f)
        lineTo(11.2f, 7.2f)
        moveTo(12.8f, 5.6f)
        lineTo(12.8f, 7.2f)
        // Hombros y cuerpo
        moveTo(11.2f, 7.2f)
        lineTo(8.4f, 8.6f)
        quadTo(7.2f, 9.2f, 7.2f, 10.4f)
        lineTo(7.2f, 19.4f)
        quadTo(7.2f, 21f, 8.8f, 21f)
        lineTo(15.2f, 21f)
        quadTo(16.8f, 21f, 16.8f, 19.4f)
        lineTo(16.8f, 10.4f)
        quadTo(16.8f, 9.2f, 15.6f, 8.6f)
        lineTo(12.8f, 7.2f)
        // Etiqueta
        rectR(9.2f, 12f, 14.8f, 17f, 0.8f)
    }

    /**
     * Jumbos: envase grande con tapa, hombros redondeados y una franja de
     * etiqueta marcada por dos líneas.
     */
    private fun PathBuilder.jumbosTrazo() {
        // Tapa
        rectR(9.7f, 3.2f, 14.3f, 5f, 0.5f)
        // Cuello, hombros y cuerpo
        moveTo(10.2f, 5f)
        // The cap spans 9.7 to 14.3. The neck (10.2 to 13.8) starts and ends on its bottom edge at
        // y 5, 0.5 in from each side.
        lineTo(10.2f, 6f)
        quadTo(7f, 7f, 7f, 10f)
        lineTo(7f, 19f)
        quadTo(7f, 21f, 9f, 21f)
        lineTo(15f, 21f)
        quadTo(17f, 21f, 17f, 19f)
        lineTo(17f, 10f)
        quadTo(17f, 7f, 13.8f, 6f)
        lineTo(13.8f, 5f)
        // Franja de etiqueta
        moveTo(7f, 12f)
        lineTo(17f, 12f)
        moveTo(7f, 15f)
        lineTo(17f, 15f)
    }

    /**
     * Vinos: botella angosta a la izquierda y copa con tallo y base a la
     * derecha.
     */
    private fun PathBuilder.vinosTrazo() {
        // Botella: boca, cuello y cuerpo
        moveTo(8.4f, 3.6f)
        lineTo(10.2f, 3.6f)
        // After the rim the pen is at (10.2, 3.6), so this jumps back to the left end. The outline
        // then finishes at (10.2, 3.6), meeting the rim's right end.
        moveTo(8.4f, 3.6f)
        lineTo(8.4f, 8f)
        curveTo(8.4f, 9.6f, 6.8f, 10f, 6.8f, 12f)
        lineTo(6.8f, 19.6f)
        quadTo(6.8f, 21f, 8.2f, 21f)
        lineTo(10.4f, 21f)
        quadTo(11.8f, 21f, 11.8f, 19.6f)
        lineTo(11.8f, 12f)
        curveTo(11.8f, 10f, 10.2f, 9.6f, 10.2f, 8f)
        lineTo(10.2f, 3.6f)
        // Cáliz de la copa
        moveTo(14.6f, 8f)
        lineTo(20.4f, 8f)
        curveTo(20.4f, 11.6f, 19.2f, 13.4f, 17.5f, 13.4f)
        curveTo(15.8f, 13.4f, 14.6f, 11.6f, 14.6f, 8f)
        close()
        // Nivel del vino
        moveTo(15f, 10f)
        lineTo(20f, 10f)
        // Tallo y base
        moveTo(17.5f, 13.4f)
        lineTo(17.5f, 17.5f)
        moveTo(15.3f, 17.8f)
        lineTo(19.7f, 17.8f)
    }

    // ─────────────────────────────────────────────────────────────
    // CATEGORIA 2 · Snacks, dulces y otros productos
    // ─────────────────────────────────────────────────────────────

    /** Galleta con una mordida; las chispas van en el relleno. */
    private fun PathBuilder.galletasTrazo() {
        moveTo(15.8f, 7.7f)
        // The large-arc flag sends this 6.2 arc the long way round from (15.8, 7.7) to (17.6,
        // 10.6). The next arc closes the gap between those two points.
        arcTo(6.2f, 6.2f, 0f, true, false, 17.6f, 10.6f)
        // The two end points are about 3.4 apart (dx 1.8, dy 2.9), so any radius above about 1.7
        // spans them. 2.2 does, and a smaller one would be scaled up to fit.
        arcTo(2.2f, 2.2f, 0f, false, false, 15.8f, 7.7f)
    }

    private fun PathBuilder.galletasRelleno() {
        circulo(9.5f, 10.5f, 0.75f)
        circulo(13f, 13.8f, 0.75f)
        circulo(9.8f, 15f, 0.75f)
        circulo(13.4f, 9.6f, 0.7f)
    }

    /** Golosinas: caramelo redondo envuelto en papel con puntas. */
    private fun PathBuilder.golosinasTrazo() {
        circulo(12f, 12f, 3.4f)
        // Colas del envoltorio
        moveTo(8.7f, 11f)
        lineTo(5.2f, 9.4f)
        curveTo(4.4f, 10.6f, 4.4f, 13.4f, 5.2f, 14.6f)
        lineTo(8.7f, 13f)
        moveTo(15.3f, 11f)
        lineTo(18.8f, 9.4f)
        curveTo(19.6f, 10.6f, 19.6f, 13.4f, 18.8f, 14.6f)
        lineTo(15.3f, 13f)
    }

    /** Sopas instantaneas: vaso con vapor. */
    private fun PathBuilder.sopasInstantaneasTrazo() {
        // Borde superior del vaso
        rectR(6.4f, 7.4f, 17.6f, 9f, 0.5f)
        // Cuerpo del vaso
        moveTo(7f, 9f)
        // The body (7 to 17) starts on the rim's bottom edge at y 9, 0.6 inside the rim's 6.4 to
        // 17.6 width on each side.
        lineTo(8.2f, 20f)
        quadTo(8.3f, 21f, 9.4f, 21f)
        lineTo(14.6f, 21f)
        quadTo(15.7f, 21f, 15.8f, 20f)
        lineTo(17f, 9f)
        // Línea ondulada sobre el vaso
        moveTo(9f, 13f)
        quadTo(10.5f, 14.4f, 12f, 13f)
        quadTo(13.5f, 11.6f, 15f, 13f)
        // Vapor en zigzag
        moveTo(10.2f, 5.4f)
        curveTo(9.6f, 4.3f, 10.8f, 3.7f, 10.2f, 2.6f)
        moveTo(13.8f, 5.4f)
        curveTo(13.2f, 4.3f, 14.4f, 3.7f, 13.8f, 2.6f)
    }

    /** Aceite comestible: botella con tapa; la gota va en el relleno. */
    private fun PathBuilder.aceiteComestibleTrazo() {
        // Tapa
        rectR(10.5f, 3f, 13.5f, 4.8f, 0.4f)
        // Cuello angosto, hombros y cuerpo
        moveTo(11f, 4.8f)
        lineTo(11f, 7f)
        moveTo(13f, 4.8f)
        lineTo(13f, 7f)
        // This uses the same open-neck pattern: it starts at (11, 7), ends at (13, 7), and has no
        // close().
        moveTo(11f, 7f)
        curveTo(8.6f, 8f, 8f, 9.4f, 8f, 11f)
        lineTo(8f, 19.4f)
        quadTo(8f, 21f, 9.6f, 21f)
        lineTo(14.4f, 21f)
        quadTo(16f, 21f, 16f, 19.4f)
        lineTo(16f, 11f)
        curveTo(16f, 9.4f, 15.4f, 8f, 13f, 7f)
    }

    /** Gota de aceite. */
    private fun PathBuilder.aceiteComestibleRelleno() {
        // The drop runs from its tip at y 11.8 to its base at 14.9 and mirrors about x 12.
        moveTo(12f, 11.8f)
        curveTo(13.2f, 13.6f, 13.1f, 14.9f, 12f, 14.9f)
        curveTo(10.9f, 14.9f, 10.8f, 13.6f, 12f, 11.8f)
        close()
    }

    /** Papel higiénico: rollo de frente, el papel asoma a la derecha. */
    private fun PathBuilder.papelHigienicoTrazo() {
        // Rollo de frente (anillo exterior y tubo)
        circulo(10.8f, 11f, 6.2f)
        circulo(10.8f, 11f, 1.8f)
        // Papel que asoma a la derecha
        moveTo(17f, 11f)
        lineTo(17f, 19.9f)
        moveTo(17f, 19.9f)
        lineTo(13f, 19.9f)
    }

    /** Chocolates: tableta rectangular con divisiones. */
    private fun PathBuilder.chocolatesTrazo() {
        rectR(5f, 7f, 19f, 17f, 1f)
        // Dividers at 9.7 and 14.3 split the 14-wide bar (5 to 19) into three columns of about
        // 4.67. y 12 halves its 7 to 17 height.
        moveTo(9.7f, 7f)
        lineTo(9.7f, 17f)
        moveTo(14.3f, 7f)
        lineTo(14.3f, 17f)
        moveTo(5f, 12f)
        lineTo(19f, 12f)
    }

    /** Chicles: paquete con una pieza que sobresale por arriba. */
    private fun PathBuilder.chiclesTrazo() {
        // Pieza que sobresale
        rectR(8.7f, 4.2f, 12.3f, 9f, 0.4f)
        // Paquete
        rectR(6.5f, 9f, 14.5f, 20f, 1f)
        // The piece above ends at y 9, the pack's top edge. This line spans the pack's full 6.5 to
        // 14.5 width.
        moveTo(6.5f, 12f)
        lineTo(14.5f, 12f)
    }

    /** Paleta: caramelo redondo con espiral y palo. */
    private fun PathBuilder.paletasTrazo() {
        // The circle's lowest point is y 13 (8.5 + 4.5), which is where the stick starts.
        circulo(12f, 8.5f, 4.5f)
        // Espiral
        moveTo(9.4f, 8.5f)
        // The spiral winds inward: its half-widths from x 12 go from 2.6 to 1.4.
        curveTo(9.4f, 6.2f, 14.6f, 6.2f, 14.6f, 8.5f)
        curveTo(14.6f, 10.4f, 10.6f, 10.4f, 10.6f, 8.5f)
        curveTo(10.6f, 7.2f, 13.4f, 7.2f, 13.4f, 8.5f)
        // Palo
        moveTo(12f, 13f)
        lineTo(12f, 20.5f)
    }

    /** Gomitas: osito con orejas, cabeza y cuerpo redondeado. */
    private fun PathBuilder.gomitasTrazo() {
        // The ears sit 1.9 either side of x 12 and about 2.83 from the head's centre. With radii
        // 2.6 and 0.9, each overlaps the head by roughly 0.67.
        circulo(10.1f, 6.1f, 0.9f)
        circulo(13.9f, 6.1f, 0.9f)
        // The head's bottom is 10.8 (8.2 + 2.6), 0.2 below the body's top at 10.6, so the two
        // overlap.
        circulo(12f, 8.2f, 2.6f)
        rectR(8.2f, 10.6f, 15.8f, 19f, 3f)
    }

    private fun ImageVector.Builder.galletasIcono() {
        trazo { galletasTrazo() }
        relleno { galletasRelleno() }
    }

    private fun ImageVector.Builder.golosinasIcono() {
        trazo { golosinasTrazo() }
    }

    private fun ImageVector.Builder.sopasInstantaneasIcono() {
        trazo { sopasInstantaneasTrazo() }
    }

    private fun ImageVector.Builder.aceiteComestibleIcono() {
        trazo { aceiteComestibleTrazo() }
        relleno { aceiteComestibleRelleno() }
    }

    private fun ImageVector.Builder.papelHigienicoIcono() {
        trazo { papelHigienicoTrazo() }
    }

    private fun ImageVector.Builder.chocolatesIcono() {
        trazo { chocolatesTrazo() }
    }

    private fun ImageVector.Builder.chiclesIcono() {
        trazo { chiclesTrazo() }
    }

    private fun ImageVector.Builder.paletasIcono() {
        trazo { paletasTrazo() }
    }

    private fun ImageVector.Builder.gomitasIcono() {
        trazo { gomitasTrazo() }
    }

    private fun ImageVector.Builder.papasFritasIcono() {
        trazo { papasFritasTrazo() }
    }

    /** Papas fritas: tres papas asomando sobre un recipiente. */
    private fun PathBuilder.papasFritasTrazo() {
        // Papas asomando
        circulo(9.5f, 8.5f, 2f)
        // The first piece's bottom (8.5 + 2) meets the rim at 10.5. This one ends at 9.7, and the
        // next ends at 10.8, 0.3 past the rim.
        circulo(12.5f, 7.5f, 2.2f)
        circulo(15f, 9f, 1.8f)
        // Recipiente
        moveTo(6.5f, 10.5f)
        lineTo(17.5f, 10.5f)
        lineTo(17f, 20f)
        quadTo(16.9f, 21f, 15.8f, 21f)
        lineTo(8.2f, 21f)
        quadTo(7.1f, 21f, 7f, 20f)
        close()
    }

    /** Poporopos: tres granos sobre un recipiente con franjas. */
    private fun PathBuilder.poporoposTrazo() {
        // Granos
        circulo(9f, 8f, 1.7f)
        circulo(12f, 6.8f, 2f)
        circulo(15f, 8f, 1.7f)
        // Recipiente
        moveTo(7.2f, 10.5f)
        lineTo(16.8f, 10.5f)
        lineTo(15.9f, 20f)
        quadTo(15.8f, 21f, 14.7f, 21f)
        lineTo(9.3f, 21f)
        quadTo(8.2f, 21f, 8.1f, 20f)
        close()
        // Franjas verticales del recipiente
        moveTo(10.4f, 10.5f)
        // Each stripe leans with its tapering wall (10.4 to 10.8 and 13.6 to 13.2) and stops at
        // 20.9, just above the bottom at 21.
        lineTo(10.8f, 20.9f)
        moveTo(13.6f, 10.5f)
        lineTo(13.2f, 20.9f)
    }
}
