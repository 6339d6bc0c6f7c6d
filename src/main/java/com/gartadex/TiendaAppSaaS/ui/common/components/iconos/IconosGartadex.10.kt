package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder

// Icon builders for cleaning, personal hygiene and daily consumption products.
// The helpers they call (trazo, relleno, rectR, circulo) are declared elsewhere
// in the package.
object IconosGartadex {

    // Trazo: botella de cloro con tapa.
    private fun cloroTrazo(b: PathBuilder) {
        b.rectR(9.8f, 3.8f, 14.2f, 6.2f, 0.5f)
        // The body is left open. It starts at (10, 6.2) and ends at (14, 6.2), so both ends stop
        // on the cap's lower edge line. A close() here would draw a line across the neck.
        b.moveTo(10f, 6.2f).lineTo(10f, 7.4f)
            .lineTo(7.6f, 9.2f)
            .quadTo(6.6f, 9.9f, 6.6f, 11.1f)
            .lineTo(6.6f, 19.4f).quadTo(6.6f, 21f, 8.2f, 21f)
            .lineTo(15.8f, 21f).quadTo(17.4f, 21f, 17.4f, 19.4f)
            .lineTo(17.4f, 11.1f).quadTo(17.4f, 9.9f, 16.4f, 9.2f)
            .lineTo(14f, 7.4f).lineTo(14f, 6.2f)
    }

    private fun cloroRelleno(b: PathBuilder) {
        // The drop is two mirrored cubics around x = 12, from the tip at y 11.6 to the base at y
        // 15.2. close() seals it so it can be filled.
        b.moveTo(12f, 11.6f).curveTo(13.4f, 13.7f, 13.3f, 15.2f, 12f, 15.2f)
            .curveTo(10.7f, 15.2f, 10.6f, 13.7f, 12f, 11.6f).close()
    }

    private fun cloroIcono(b: ImageVector.Builder) {
        // Stroke comes before fill, so the filled drop is painted over the bottle outline.
        b.trazo { cloroTrazo(this) }
        b.relleno { cloroRelleno(this) }
    }

    // Trazo: escoba con mango y cerdas.
    private fun escobaTrazo(b: PathBuilder) {
        // Each moveTo starts a separate subpath, so the handle, head and bristles are never joined
        // by stray lines.
        b.moveTo(12f, 3f).lineTo(12f, 12f)
        b.moveTo(9.2f, 12f).lineTo(14.8f, 12f)
            .lineTo(16.4f, 19.6f).lineTo(7.6f, 19.6f).close()
        b.moveTo(8.6f, 15f).lineTo(15.4f, 15f)
        // The outer bristles slant outward (10.4 to 10, 13.6 to 14) to follow the head, which
        // widens from 9.2–14.8 to 7.6–16.4.
        b.moveTo(10.4f, 15f).lineTo(10f, 19.6f)
        b.moveTo(12f, 15f).lineTo(12f, 19.6f)
        b.moveTo(13.6f, 15f).lineTo(14f, 19.6f)
    }

    private fun escobaIcono(b: ImageVector.Builder) {
        b.trazo { escobaTrazo(this) }
    }

    // Trazo: esponja rectangular con burbujas sobre ella.
    private fun esponjaTrazo(b: PathBuilder) {
        b.rectR(4.5f, 10f, 19.5f, 18.5f, 2f)
        b.circulo(15f, 7.5f, 1.2f)
        b.circulo(17.8f, 6f, 0.9f)
    }

    private fun esponjaRelleno(b: PathBuilder) {
        b.circulo(9f, 13f, 0.6f); b.circulo(13f, 15.5f, 0.6f)
        b.circulo(15.5f, 12.5f, 0.6f); b.circulo(8f, 16f, 0.5f)
    }

    private fun esponjaIcono(b: ImageVector.Builder) {
        b.trazo { esponjaTrazo(this) }
        b.relleno { esponjaRelleno(this) }
    }

    // Trazo: bolsa de basura anudada.
    private fun bolsasBasuraTrazo(b: PathBuilder) {
        b.moveTo(12f, 8.5f)
            .curveTo(7f, 9.5f, 5.5f, 14f, 6f, 17f)
            .quadTo(6.5f, 21f, 12f, 21f)
            .quadTo(17.5f, 21f, 18f, 17f)
            .curveTo(18.5f, 14f, 17f, 9.5f, 12f, 8.5f).close()
        // The knot is open. Its ends at (10.6, 8.4) and (13.4, 8.4) sit just under the bag's top
        // point at (12, 8.5).
        b.moveTo(10.6f, 8.4f)
            .curveTo(9.6f, 7f, 9.8f, 5.4f, 11f, 4.6f)
            .quadTo(11.6f, 5.8f, 12f, 6.4f)
            .quadTo(12.4f, 5.8f, 13f, 4.6f)
            .curveTo(14.2f, 5.4f, 14.4f, 7f, 13.4f, 8.4f)
    }

    private fun bolsasBasuraIcono(b: ImageVector.Builder) {
        b.trazo { bolsasBasuraTrazo(this) }
    }

    // ====================== HIGIENE PERSONAL ======================

    // Trazo: botella de shampoo con tapa y etiqueta.
    private fun shampooTrazo(b: PathBuilder) {
        b.rectR(9.6f, 4f, 14.4f, 6.5f, 0.5f)
        // The body stays open at y 6.5, the same y as the cap's lower edge line.
        b.moveTo(9.8f, 6.5f)
            .curveTo(8.6f, 7.6f, 8.2f, 9f, 8.2f, 10.6f)
            .lineTo(8.2f, 19.2f).quadTo(8.2f, 20.9f, 9.9f, 20.9f)
            .lineTo(14.1f, 20.9f).quadTo(15.8f, 20.9f, 15.8f, 19.2f)
            .lineTo(15.8f, 10.6f).curveTo(15.8f, 9f, 15.4f, 7.6f, 14.2f, 6.5f)
        b.rectR(9.8f, 11f, 14.2f, 16.5f, 0.8f)
    }

    private fun shampooIcono(b: ImageVector.Builder) {
        b.trazo { shampooTrazo(this) }
    }

    // Trazo: pasta dental delgada vertical con tres rayas y boquilla.
    private fun pastaDentalTrazo(b: PathBuilder) {
        b.rectR(10.6f, 3.8f, 13.4f, 10.2f, 1.2f)
        b.moveTo(10.6f, 5.6f).lineTo(13.4f, 5.6f)
        b.moveTo(10.6f, 7.2f).lineTo(13.4f, 7.2f)
        b.moveTo(10.6f, 8.8f).lineTo(13.4f, 8.8f)
    }

    private fun pastaDentalDetalle(b: PathBuilder) {
        b.moveTo(12f, 10.2f).lineTo(12f, 20.8f)
    }

    private fun pastaDentalIcono(b: ImageVector.Builder) {
        b.trazo { pastaDentalTrazo(this) }
        // This is a separate trazo call, so 2.2f applies only to the tube line and not to the
        // outline and stripes.
        b.trazo(2.2f) { pastaDentalDetalle(this) }
    }

    // Trazo: toalla sanitaria / protectora (rectángulo alargado).
    private fun toallasSanitariasTrazo(b: PathBuilder) {
        b.rectR(4.5f, 9.5f, 19.5f, 14.5f, 2.5f)
        b.rectR(7f, 11f, 17f, 13f, 1f)
    }

    private fun toallasSanitariasIcono(b: ImageVector.Builder) {
        b.trazo { toallasSanitariasTrazo(this) }
    }

    // Trazo: pañal (forma abierta con adhesivos laterales).
    private fun panalesTrazo(b: PathBuilder) {
        b.moveTo(5f, 8.5f).lineTo(19f, 8.5f).lineTo(19f, 12f)
            .curveTo(19f, 16.5f, 16f, 19.5f, 12f, 19.5f)
            .curveTo(8f, 19.5f, 5f, 16.5f, 5f, 12f).close()
        b.rectR(5.8f, 9.8f, 8f, 11.6f, 0.4f)
        b.rectR(16f, 9.8f, 18.2f, 11.6f, 0.4f)
    }

    private fun panalesIcono(b: ImageVector.Builder) {
        b.trazo { panalesTrazo(this) }
    }

    // Trazo: barra/roll-on stick vertical.
    private fun desodoranteTrazo(b: PathBuilder) {
        // The cubic's control points at y 5.8 make the cap bulge upward between x 9 and 15.
        b.moveTo(9f, 9f).curveTo(9f, 5.8f, 15f, 5.8f, 15f, 9f)
        b.rectR(8.5f, 9f, 15.5f, 20.5f, 1.2f)
        b.moveTo(8.5f, 11.5f).lineTo(15.5f, 11.5f)
    }

    private fun desodoranteIcono(b: ImageVector.Builder) {
        b.trazo { desodoranteTrazo(this) }
    }

    // Trazo: máquina de afeitar con mango y cabezal.
    private fun rasuradoraTrazo(b: PathBuilder) {
        b.rectR(7f, 4.5f, 17f, 8f, 1f)
        b.moveTo(8.5f, 6.3f).lineTo(15.5f, 6.3f)
        b.moveTo(12f, 8f).lineTo(12f, 10f)
    }

    private fun rasuradoraDetalle(b: PathBuilder) {
        b.moveTo(12f, 10f).lineTo(12f, 20.5f)
    }

    private fun rasuradoraIcono(b: ImageVector.Builder) {
        b.trazo { rasuradoraTrazo(this) }
        b.trazo(2.2f) { rasuradoraDetalle(this) }
    }

    // ====================== CONSUMO DIARIO ======================

    // Trazo: pila con polo superior y símbolos + y -.
    private fun pilasTrazo(b: PathBuilder) {
        b.rectR(10.8f, 4f, 13.2f, 6f, 0.4f)
        b.rectR(9f, 6f, 15f, 20.5f, 1f)
        // The vertical 10–12.6 and the horizontal line at y 11.3 cross at (12, 11.3) to form the
        // plus sign. The lone line at y 16.5 is the minus sign.
        b.moveTo(12f, 10f).lineTo(12f, 12.6f)
        b.moveTo(10.7f, 11.3f).lineTo(13.3f, 11.3f)
        b.moveTo(10.7f, 16.5f).lineTo(13.3f, 16.5f)
    }

    private fun pilasIcono(b: ImageVector.Builder) {
        b.trazo { pilasTrazo(this) }
    }

    // Trazo: recarga de celular (teléfono con ondas de señal).
    private fun recargasTrazo(b: PathBuilder) {
        b.rectR(6.5f, 6f, 13.5f, 20f, 1.5f)
        b.moveTo(9f, 8.2f).lineTo(11f, 8.2f)
        // ondas de señal
        b.moveTo(15.8f, 8.8f).quadTo(17.4f, 11f, 15.8f, 13.2f)
        // The outer wave spans y 7–15, wider than the inner 8.8–13.2. Both are centred on y 11.
        b.moveTo(18f, 7f).quadTo(20.4f, 11f, 18f, 15f)
    }

    private fun recargasIcono(b: ImageVector.Builder) {
        b.trazo { recargasTrazo(this) }
    }

    // Trazo: vela con llama.
    private fun candelasTrazo(b: PathBuilder) {
        b.rectR(9f, 10f, 15f, 20.5f, 1f)
        // The wick rises only to y 8.6, which leaves a gap below the flame's base at y 7.9.
        b.moveTo(12f, 10f).lineTo(12f, 8.6f)
        // This drip line ends at y 12. The filled dot at (9.9, 12.7) in candelasRelleno continues
        // it.
        b.moveTo(9.9f, 10f).lineTo(9.9f, 12f)
    }

    private fun candelasRelleno(b: PathBuilder) {
        b.moveTo(12f, 4.6f).curveTo(13.2f, 6.4f, 13.1f, 7.9f, 12f, 7.9f)
            .curveTo(10.9f, 7.9f, 10.8f, 6.4f, 12f, 4.6f).close()
        b.circulo(9.9f, 12.7f, 0.7f)
    }

    private fun candelasIcono(b: ImageVector.Builder) {
        b.trazo { candelasTrazo(this) }
        b.relleno { candelasRelleno(this) }
    }

    // Trazo: fósforo (vara diagonal con cabeza de fuego).
    private fun fosforosTrazo(b: PathBuilder) {
        b.moveTo(9f, 20.6f).lineTo(14.6f, 10.2f)
    }

    private fun fosforosRelleno(b: PathBuilder) {
        b.circulo(15.4f, 8.7f, 1.8f)
    }

    private fun fosforosIcono(b: ImageVector.Builder) {
        // The 2.2f goes only to the stick. The head comes from fosforosRelleno.
        b.trazo(2.2f) { fosforosTrazo(this) }
        b.relleno { fosforosRelleno(this) }
    }

    // Trazo: cajetilla de cigarrillos con filtros.
    private fun cigarrosTrazo(b: PathBuilder) {
        b.rectR(7f, 7.5f, 17f, 20.5f, 1f)
        b.moveTo(9.8f, 7.5f).lineTo(9.8f, 4.8f)
        b.moveTo(12.6f, 7.5f).lineTo(12.6f, 4.2f)
    }

    private fun cigarrosIcono(b: ImageVector.Builder) {
        b.trazo { cigarrosTrazo(this) }
    }

    // Trazo: cilindro de gas (butano) con válvula y aro.
    private fun gasCilindroTrazo(b: PathBuilder) {
        b.moveTo(7f, 11f).quadTo(7f, 7.5f, 12f, 7.5f).quadTo(17f, 7.5f, 17f, 11f)
            .lineTo(17f, 16.5f).quadTo(17f, 20f, 12f, 20f).quadTo(7f, 20f, 7f, 16.5f).close()
        b.moveTo(12f, 7.5f).lineTo(12f, 5.6f)
        b.moveTo(10.3f, 4.8f).lineTo(13.7f, 4.8f)
        // aro central
        b.moveTo(7f, 13.5f).lineTo(17f, 13.5f)
        // These are short feet from the body's bottom at y 20 down to 21.4.
        b.moveTo(9f, 20f).lineTo(9f, 21.4f)
        b.moveTo(15f, 20f).lineTo(15f, 21.4f)
    }

    private fun gasCilindroIcono(b: ImageVector.Builder) {
        b.trazo { gasCilindroTrazo(this) }
    }
}
