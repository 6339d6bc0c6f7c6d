package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Catálogo de íconos para carnes, embutidos, panadería y lácteos.
 * - Carne (5): chuleta, costilla, carne molida, tocino, jamón
 * - Pan (4):   pan dulce, muffins, donas, baguettes
 * - Lácteos y otros (3): queso, yogurt, crema/bote
 */
object IconosGartadexCarnesPan {

    val chuleta: ImageVector = icono("chuleta") {
        // Contorno de la chuleta
        trazo {
            moveTo(9.5f, 6f)
            curveTo(13.5f, 5.6f, 15.8f, 8.4f, 15.2f, 11.6f)
            curveTo(14.8f, 14.4f, 13.2f, 18f, 9.2f, 17.8f)
            curveTo(5.4f, 17.6f, 3.6f, 14.4f, 4.2f, 10.8f)
            curveTo(4.7f, 7.7f, 6.5f, 6.3f, 9.5f, 6f)
            close()
            // Hueso central y vetas de grasa
            moveTo(7.4f, 9.2f)
            curveTo(9.4f, 8.4f, 11.2f, 9.6f, 11f, 11.8f)
            // The grease lines end at x 18.4, the left edge of the handle below, which spans y
            // 9.2–14.8 and so covers both lines.
            moveTo(14.8f, 10.6f)
            lineTo(18.4f, 10.6f)
            moveTo(14.8f, 13.4f)
            lineTo(18.4f, 13.4f)
            // Mango del hueso
            rectR(18.4f, 9.2f, 20.6f, 14.8f, 1.1f)
        }
    }

    val costilla: ImageVector = icono("costilla") {
        // Bloque de costillas
        trazo {
            rectR(4.5f, 7.5f, 19.5f, 18.5f, 2.5f)
            // Línea superior y separaciones verticales entre costillas
            moveTo(4.5f, 10.8f); lineTo(19.5f, 10.8f)
            // The three dividers split the width 4.5–19.5 into four equal ribs of 3.75; the dots
            // below reuse the same x values.
            moveTo(8.25f, 10.8f); lineTo(8.25f, 18.5f)
            moveTo(12f, 10.8f); lineTo(12f, 18.5f)
            moveTo(15.75f, 10.8f); lineTo(15.75f, 18.5f)
        }
        // Puntos del asado
        relleno {
            circulo(8.25f, 9.2f, 0.55f)
            circulo(12f, 9.2f, 0.55f)
            circulo(15.75f, 9.2f, 0.55f)
        }
    }

    val carneMolida: ImageVector = icono("carne_molida") {
        // Masa de carne picada en bandeja curva
        trazo {
            moveTo(3.5f, 14.5f)
            lineTo(20.5f, 14.5f)
            lineTo(19.4f, 18.8f)
            quadTo(19.1f, 20f, 17.9f, 20f)
            lineTo(6.1f, 20f)
            quadTo(4.9f, 20f, 4.6f, 18.8f)
            close()
            // Volumen ondeado de la carne
            moveTo(6f, 14.5f)
            curveTo(6.2f, 11.5f, 8.4f, 9.8f, 10.5f, 10.4f)
            curveTo(11.2f, 8.8f, 13.6f, 8.8f, 14.2f, 10.4f)
            curveTo(16.2f, 9.8f, 17.8f, 11.5f, 18f, 14.5f)
        }
        // Granos de carne picada
        relleno {
            circulo(9.5f, 12.5f, 0.7f)
            circulo(12.3f, 11.8f, 0.7f)
            circulo(14.8f, 12.7f, 0.7f)
        }
    }

    val tocino: ImageVector = icono("tocino") {
        // Tres tiras onduladas de panceta
        trazo {
            // Each strip is the previous one shifted by (1.25, 1.5): starts at x 4, 5.25, 6.5 and
            // y 14.5, 16, 17.5. Moving one strip means moving the end lines below too.
            moveTo(4f, 14.5f)
            curveTo(6.5f, 11f, 8f, 15f, 10.5f, 11.5f)
            curveTo(13f, 8f, 14.5f, 12f, 17f, 8.5f)
            moveTo(5.25f, 16f)
            curveTo(7.75f, 12.5f, 9.25f, 16.5f, 11.75f, 13f)
            curveTo(14.25f, 9.5f, 15.75f, 13.5f, 18.25f, 10f)
            moveTo(6.5f, 17.5f)
            curveTo(9f, 14f, 10.5f, 18f, 13f, 14.5f)
            curveTo(15.5f, 11f, 17f, 15f, 19.5f, 11.5f)
            // Contornos que definen el grosor de la panceta
            moveTo(4f, 14.5f); lineTo(6.5f, 17.5f)
            moveTo(17f, 8.5f); lineTo(19.5f, 11.5f)
        }
    }

    val jamon: ImageVector = icono("jamon") {
        // Rebanada gruesa del muslo (pierna)
        trazo {
            moveTo(4.5f, 12f)
            curveTo(4.5f, 7f, 12f, 5.6f, 15.2f, 8.8f)
            curveTo(16.4f, 10f, 16.4f, 14f, 15.2f, 15.2f)
            curveTo(12f, 18.4f, 4.5f, 17f, 4.5f, 12f)
            close()
            // Vetas del jamón
            moveTo(6.8f, 9.6f)
            curveTo(5.9f, 10.7f, 5.9f, 13.3f, 6.8f, 14.4f)
            moveTo(16.2f, 12f)
            // The line stops at 18.5 and the bone's left edge is 19.5 − 1.1 = 18.4, so they
            // overlap by 0.1.
            lineTo(18.5f, 12f)
            // Hueso redondo
            circulo(19.5f, 12f, 1.1f)
        }
    }

    // ─────────── Panadería y pastelería (4) ───────────

    val panDulce: ImageVector = icono("pan_dulce") {
        // Concha: bollo redondeado con tres ranuras marcadas
        trazo {
            moveTo(4f, 15.5f)
            // The chord from x 4 to x 20 is 16, equal to the diameter, so the arc is an exact
            // semicircle centred at (12, 15.5) reaching up to y 7.5, and isMoreThanHalf has no
            // effect here.
            arcTo(8f, 8f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 20f, y1 = 15.5f)
            close()
            // The outer grooves mirror each other about x 12: 8.4 pairs with 15.6, 11.2 with 12.8,
            // and the control points 8 with 16 and 9 with 15.
            moveTo(8.4f, 15.5f)
            curveTo(8f, 12.4f, 9f, 9.8f, 11.2f, 8.6f)
            moveTo(12f, 15.5f)
            lineTo(12f, 8.6f)
            moveTo(15.6f, 15.5f)
            curveTo(16f, 12.4f, 15f, 9.8f, 12.8f, 8.6f)
        }
    }

    val muffin: ImageVector = icono("muffin") {
        // Base plisada del molde
        trazo {
            moveTo(6.5f, 12.5f)
            lineTo(17.5f, 12.5f)
            lineTo(16.3f, 19.8f)
            quadTo(16.1f, 21f, 14.9f, 21f)
            lineTo(9.1f, 21f)
            quadTo(7.9f, 21f, 7.7f, 19.8f)
            close()
            // The flutes mirror about x 12 (9.8→10.2 and 14.2→13.8) so the cup reads symmetric.
            moveTo(9.8f, 12.5f)
            lineTo(10.2f, 20.9f)
            moveTo(12f, 12.5f)
            lineTo(12f, 21f)
            moveTo(14.2f, 12.5f)
            lineTo(13.8f, 20.9f)
            // Domo esponjoso ondulado
            moveTo(5.8f, 12.5f)
            // The dome runs from 5.8 to 18.2, overhanging the cup rim (6.5–17.5) by 0.7 on each
            // side.
            curveTo(4.2f, 9.4f, 6.8f, 6.6f, 9.4f, 7.6f)
            curveTo(10.2f, 5.6f, 13.8f, 5.6f, 14.6f, 7.6f)
            curveTo(17.2f, 6.6f, 19.8f, 9.4f, 18.2f, 12.5f)
        }
    }

    val dona: ImageVector = icono("dona") {
        // Anillo principal con perforación central y borde festoneado
        trazo {
            circulo(12f, 12f, 8f)
            circulo(12f, 12f, 2.6f)
            // Festones del glaseado
            moveTo(16.6f, 12f)
            quadTo(18.1f, 15.5f, 14.3f, 16f)
            quadTo(12f, 19f, 9.7f, 16f)
            quadTo(5.9f, 15.5f, 7.4f, 12f)
            quadTo(5.9f, 8.5f, 9.7f, 8f)
            quadTo(12f, 5f, 14.3f, 8f)
            quadTo(18.1f, 8.5f, 16.6f, 12f)
            close()
        }
        // Chispas del glaseado
        relleno {
            // The sprinkles sit inside the outer ring of radius 8; (8.9, 17.5) is about 6.3 from
            // the centre.
            circulo(18.3f, 12f, 0.55f)
            circulo(8.9f, 17.5f, 0.55f)
            circulo(8.9f, 6.5f, 0.55f)
        }
    }

    val baguette: ImageVector = icono("baguette") {
        trazo {
            // Barra de pan diagonal
            moveTo(4f, 17.5f)
            curveTo(5.5f, 12f, 14f, 5.5f, 20f, 6.5f)
            curveTo(18.5f, 12f, 10f, 18.5f, 4f, 17.5f)
            close()
            // Tres cortes transversales de la corteza
            moveTo(8.1f, 13.2f); lineTo(9.5f, 15.2f)
            moveTo(11.3f, 11f); lineTo(12.7f, 13f)
            moveTo(14.5f, 8.8f); lineTo(15.9f, 10.8f)
        }
    }

    // ─────────── Lácteos y otros (3) ───────────

    val queso: ImageVector = icono("queso") {
        // Cuña de queso de perfil triangular
        trazo {
            moveTo(3.5f, 14.5f)
            lineTo(19.3f, 8f)
            quadTo(20.5f, 7.6f, 20.5f, 8.9f)
            lineTo(20.5f, 16.8f)
            quadTo(20.5f, 18f, 19.3f, 18f)
            lineTo(4.7f, 18f)
            quadTo(3.5f, 18f, 3.5f, 16.8f)
            close()
            // Agujeros característicos
            circulo(8.8f, 15f, 1.3f)
            circulo(15.2f, 12.8f, 1.7f)
        }
        relleno {
            // Unlike the two stroked holes above, this one is drawn as a solid dot.
            circulo(18.3f, 15.9f, 0.85f)
        }
    }

    val yogurt: ImageVector = icono("yogurt") {
        trazo {
            // Vasito con labio y contorno cónico
            moveTo(7f, 9.5f)
            lineTo(17f, 9.5f)
            lineTo(16.2f, 19.8f)
            quadTo(16.1f, 21f, 14.9f, 21f)
            lineTo(9.1f, 21f)
            quadTo(7.9f, 21f, 7.8f, 19.8f)
            close()
            // Línea de nivel
            moveTo(7.4f, 13f)
            lineTo(16.6f, 13f)
            // Tapa desprendida
            moveTo(6.2f, 8.5f)
            lineTo(16.6f, 4.6f)
            quadTo(17.8f, 4.2f, 17.6f, 5.5f)
        }
    }

    val crema: ImageVector = icono("crema") {
        trazo {
            // Tapa del bote
            rectR(4f, 7.2f, 20f, 10.4f, 1.3f)
            // Bote con fondo curvo
            moveTo(5.6f, 10.4f)
            lineTo(5.6f, 18.4f)
            quadTo(5.6f, 19.8f, 7f, 19.8f)
            lineTo(17f, 19.8f)
            quadTo(18.4f, 19.8f, 18.4f, 18.4f)
            lineTo(18.4f, 10.4f)
            // Etiqueta del envase
            rectR(9f, 13f, 15f, 16.8f, 0.8f)
        }
    }

    /** Catálogo completo del paquete, con palabras clave de descubrimiento en español. */
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem("chuleta", "Chuletas", chuleta, listOf("cerdo", "hueso", "asado", "carne", "comida")),
        IconoCatalogoItem("costilla", "Costillas", costilla, listOf("res", "hueso", "parrilla", "carne", "comida")),
        IconoCatalogoItem("carne_molida", "Carne molida", carneMolida, listOf("res", "picada", "bandeja", "carne", "comida")),
        IconoCatalogoItem("tocino", "Tocino", tocino, listOf("cerdo", "panceta", "desayuno", "carne", "comida")),
        IconoCatalogoItem("jamon", "Jamón", jamon, listOf("cerdo", "embutido", "pierna", "carne", "comida")),
        IconoCatalogoItem("pan_dulce", "Pan dulce", panDulce, listOf("concha", "panaderia", "horneado", "pan", "dulce")),
        IconoCatalogoItem("muffin", "Muffins", muffin, listOf("panque", "mantecada", "horneado", "pan", "dulce")),
        IconoCatalogoItem("dona", "Donas", dona, listOf("rosquilla", "glaseado", "chispas", "pan", "dulce")),
        IconoCatalogoItem("baguette", "Baguettes", baguette, listOf("frances", "barra", "panaderia", "pan", "comida")),
        IconoCatalogoItem("queso", "Quesos", queso, listOf("leche", "fresco", "vaca", "lacteo", "comida")),
        IconoCatalogoItem("yogurt", "Yogurt", yogurt, listOf("leche", "vasito", "postre", "lacteo", "envase")),
        IconoCatalogoItem("crema", "Crema", crema, listOf("leche", "bote", "desayuno", "lacteo", "envase"))
    )
}
