/*
 * Builds a fixed set of hardware-store vector icons when the object is first accessed, and lists
 * them as catalog categories with search keywords. Each icon val passes icono a name and a block
 * of trazo and relleno calls. A bare trazo { } call resolves to the overload that takes peso, with
 * that overload's default, while trazo(strokeWidth = ...) goes through the private overload, which
 * forwards the value as peso. Object properties initialize in declaration order, so categorias
 * must stay below every icon it references, or it would read them before they are assigned. Each
 * catalog key repeats the name string that the same icon passes to icono.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder

/**
 * Familia de iconos vectoriales de ferretería / construcción:
 * herramientas, fijaciones, plomería, medición, jardín, etc.
 *
 * Expone además las categorías del catálogo, cada una con sus
 * palabras clave de búsqueda.
 */
object IconosGartadexFerreteria {

    // Aquí el grosor de trazo() se nombra strokeWidth.
    private fun ImageVector.Builder.trazo(strokeWidth: Float, bloque: PathBuilder.() -> Unit): ImageVector.Builder =
        trazo(peso = strokeWidth, bloque = bloque)

    val desarmador: ImageVector = icono("desarmador") {
        // The 2.6 segment lies on the diagonal y = x, which the rest of the icon follows from 8.8
        // to 18.3.
        trazo(strokeWidth = 2.6f) {
            moveTo(4.5f, 4.5f); lineTo(7.8f, 7.8f)
        }
        trazo {
            // Each crossbar is perpendicular to the diagonal: this one is centered at (8.8, 8.8),
            // where the run starts, and the one below is centered at (18.3, 18.3), just past the
            // run's end at 17.2.
            moveTo(7.9f, 9.7f); lineTo(9.7f, 7.9f)
            moveTo(8.8f, 8.8f); lineTo(17.2f, 17.2f)
            moveTo(17.2f, 17.2f); lineTo(18.3f, 18.3f)
            moveTo(17.2f, 19.4f); lineTo(19.4f, 17.2f)
        }
    }

    val llave_inglesa: ImageVector = icono("llave_inglesa") {
        trazo {
            // The arc endpoints (5.0, 7.8) and (7.8, 5.0) are about 3.96 apart, less than the
            // diameter 6.4, so radius 3.2 fits unscaled; the large-arc flag picks the long way
            // round.
            moveTo(3.6f, 6.4f); lineTo(5.0f, 7.8f); arcTo(3.2f, 3.2f, 0f, true, true, 7.8f, 5.0f)
            lineTo(6.4f, 3.6f)
        }
        trazo(strokeWidth = 2.6f) {
            // The 2.6 stroke continues the diagonal y = x, which is the axis of symmetry of the
            // arc's endpoints.
            moveTo(10.2f, 10.2f); lineTo(18.6f, 18.6f)
        }
    }

    val taladro: ImageVector = icono("taladro") {
        trazo {
            rectR(4.5f, 6.5f, 15.5f, 12.5f, 1.2f)
            // The second shape starts at x = 15.5, where the first one ends, and spans y 7.9 to
            // 11.1, whose midpoint 9.5 is the height of the line that follows.
            rectR(15.5f, 7.9f, 17.6f, 11.1f, 0.4f)
            moveTo(17.6f, 9.5f); lineTo(20.8f, 9.5f)
            moveTo(6.8f, 12.5f); lineTo(6.8f, 18.3f)
            // The two bottom corners bend by different amounts: 1.2 on the left, from 18.3 to
            // 19.5, and 1.0 on the right, from 10.0 to 11.0.
            quadTo(6.8f, 19.5f, 8.0f, 19.5f); lineTo(10.0f, 19.5f); quadTo(11.0f, 19.5f, 11.0f, 18.5f)
            lineTo(11.0f, 12.5f)
            moveTo(11.0f, 13.6f); lineTo(12.4f, 13.6f); lineTo(12.4f, 15.2f)
        }
        relleno {
            // The dot sits on the y = 9.5 centerline used above.
            circulo(13.2f, 9.5f, 0.65f)
        }
    }

    val serrucho: ImageVector = icono("serrucho") {
        trazo {
            // Each step moves 2.6 left, drops 2.3 and then rises 0.9, so the tooth tips fall 1.3
            // per tooth, for example from 10.8 to 12.1.
            moveTo(7.8f, 8.5f); lineTo(20.8f, 8.5f); lineTo(18.2f, 10.8f); lineTo(18.2f, 9.9f)
            lineTo(15.6f, 12.1f); lineTo(15.6f, 11.2f); lineTo(13.0f, 13.4f); lineTo(13.0f, 12.5f)
            // close() returns to (7.8, 8.5), so the back edge at x = 7.8 is the same line as the
            // right edge of the shape below.
            lineTo(10.4f, 14.7f); lineTo(10.4f, 13.8f); lineTo(7.8f, 15.0f); close()
            rectR(3.4f, 9.3f, 7.8f, 16.0f, 1.6f)
            rectR(4.8f, 11.3f, 6.3f, 14.0f, 0.7f)
        }
    }

    val tornillos: ImageVector = icono("tornillos") {
        trazo {
            // The head is centered on x = 12, and the line below is at y = 4.8, halfway between
            // 3.2 and 6.4.
            rectR(8.5f, 3.2f, 15.5f, 6.4f, 0.8f)
            moveTo(10.4f, 4.8f); lineTo(13.6f, 4.8f)
            moveTo(10.0f, 6.4f); lineTo(10.0f, 16.6f); lineTo(12.0f, 20.6f); lineTo(14.0f, 16.6f)
            lineTo(14.0f, 6.4f)
            // Each slanted line rises 1.0 across the 10 to 14 shank, and the lines are spaced 3.0
            // apart.
            moveTo(10.0f, 9.2f); lineTo(14.0f, 8.2f)
            moveTo(10.0f, 12.2f); lineTo(14.0f, 11.2f)
            moveTo(10.0f, 15.2f); lineTo(14.0f, 14.2f)
        }
    }

    val clavos: ImageVector = icono("clavos") {
        trazo {
            // These short strokes are perpendicular to the bodies drawn below and centered on
            // their start points, (5.0, 8.4) and (9.0, 4.4).
            moveTo(4.1f, 9.3f); lineTo(5.9f, 7.5f)
            // This thin stroke continues the body's slope past its end at (13.0, 16.4).
            moveTo(13.0f, 16.4f); lineTo(15.0f, 18.4f)
            moveTo(8.1f, 5.3f); lineTo(9.9f, 3.5f)
            moveTo(17.0f, 12.4f); lineTo(19.0f, 14.4f)
        }
        trazo(strokeWidth = 2.2f) {
            // The second body is the first one shifted by (+4, −4).
            moveTo(5.0f, 8.4f); lineTo(13.0f, 16.4f)
            moveTo(9.0f, 4.4f); lineTo(17.0f, 12.4f)
        }
    }

    val tubo_pvc: ImageVector = icono("tubo_pvc") {
        trazo {
            // The outer bend has a reach of 5.0 and the inner one a reach of 2.5, and both legs
            // are 4.5 wide: 6.5 to 11.0 on one, 13.0 to 17.5 on the other.
            moveTo(6.5f, 4.5f); lineTo(6.5f, 12.5f); quadTo(6.5f, 17.5f, 11.5f, 17.5f); lineTo(19.5f, 17.5f)
            moveTo(11.0f, 4.5f); lineTo(11.0f, 10.5f); quadTo(11.0f, 13.0f, 13.5f, 13.0f); lineTo(19.5f, 13.0f)
            // The cap lines overhang each edge by 1.2: 5.3 = 6.5 − 1.2 and 12.2 = 11.0 + 1.2, and
            // likewise 11.8 and 18.7 on the right.
            moveTo(5.3f, 4.5f); lineTo(12.2f, 4.5f)
            moveTo(19.5f, 11.8f); lineTo(19.5f, 18.7f)
        }
    }

    val alambre: ImageVector = icono("alambre") {
        trazo {
            circulo(11.0f, 12.2f, 6.3f)
            circulo(11.0f, 12.2f, 2.9f)
            // The tail starts at x = 11.0 + 6.3, the rightmost point of the outer circle.
            moveTo(17.3f, 12.2f); curveTo(17.3f, 9.4f, 18.4f, 7.2f, 20.8f, 6.2f)
        }
    }

    val cinta_metrica: ImageVector = icono("cinta_metrica") {
        trazo {
            rectR(4.5f, 4.0f, 16.5f, 16.0f, 3.0f)
            circulo(10.5f, 10.0f, 2.2f)
            moveTo(16.5f, 16.0f); lineTo(19.8f, 16.0f); lineTo(19.8f, 19.9f)
            moveTo(9.5f, 16.0f); lineTo(9.5f, 18.6f); lineTo(19.8f, 18.6f)
            // The ticks are spaced 2.4 apart and are 1.2 long.
            moveTo(12.3f, 16.0f); lineTo(12.3f, 17.2f)
            moveTo(14.7f, 16.0f); lineTo(14.7f, 17.2f)
            moveTo(17.1f, 16.0f); lineTo(17.1f, 17.2f)
        }
    }

    val nivel: ImageVector = icono("nivel") {
        trazo {
            rectR(3.2f, 8.8f, 20.8f, 15.2f, 1.2f)
            // The dividers at 6.8 and 17.2 sit 5.2 either side of the center, 12.0.
            moveTo(6.8f, 8.8f); lineTo(6.8f, 15.2f)
            moveTo(17.2f, 8.8f); lineTo(17.2f, 15.2f)
            circulo(12.0f, 12.0f, 2.3f)
        }
        relleno {
            // The offset is 0.8 and the radius 1.0, so the dot reaches 1.8 from the center and
            // stays inside the 2.3 ring.
            circulo(12.8f, 12.0f, 1.0f)
        }
    }

    val candado: ImageVector = icono("candado") {
        trazo {
            rectR(6.0f, 10.5f, 18.0f, 20.5f, 1.8f)
            moveTo(8.5f, 10.5f); lineTo(8.5f, 7.7f)
            // The chord from 8.5 to 15.5 equals the diameter 7.0, so this is exactly a half circle
            // about (12, 7.7), with its top at y = 4.2.
            arcTo(3.5f, 3.5f, 0f, false, true, 15.5f, 7.7f)
            lineTo(15.5f, 10.5f)
        }
        relleno {
            circulo(12.0f, 14.4f, 1.3f)
            // The top edge at y = 15.3 lies inside the dot, whose bottom is at 14.4 + 1.3 = 15.7,
            // so the two filled shapes overlap and join.
            moveTo(11.4f, 15.3f); lineTo(12.6f, 15.3f); lineTo(13.2f, 17.6f); lineTo(10.8f, 17.6f); close()
        }
    }

    val machete: ImageVector = icono("machete") {
        trazo {
            moveTo(7.4f, 6.0f)
            curveTo(11.5f, 8.8f, 15.5f, 11.2f, 19.8f, 13.0f)
            quadTo(21.0f, 13.6f, 20.2f, 14.8f)
            curveTo(17.0f, 18.4f, 9.6f, 13.2f, 5.8f, 7.6f)
            close()
        }
        trazo(strokeWidth = 2.6f) {
            // This stroke starts near (6.6, 6.8), the midpoint of the closing edge from (5.8, 7.6)
            // to (7.4, 6.0).
            moveTo(6.4f, 6.6f); lineTo(4.4f, 4.6f)
        }
    }

    val pala: ImageVector = icono("pala") {
        trazo {
            rectR(9.4f, 3.4f, 14.6f, 6.6f, 1.6f)
            moveTo(8.2f, 13.0f); lineTo(15.8f, 13.0f); lineTo(15.8f, 15.8f)
            // The two quadTo calls mirror each other about x = 12 and meet at (12, 20.8).
            quadTo(15.8f, 18.4f, 12.0f, 20.8f)
            quadTo(8.2f, 18.4f, 8.2f, 15.8f)
            close()
        }
        trazo(strokeWidth = 2.2f) {
            // The stroke runs from the bottom of the top shape, at 6.6, to the top edge of the
            // blade, at 13.0.
            moveTo(12.0f, 6.6f); lineTo(12.0f, 13.0f)
        }
    }

    val carretilla: ImageVector = icono("carretilla") {
        trazo {
            moveTo(4.4f, 9.0f); lineTo(19.6f, 9.0f); lineTo(16.2f, 14.5f); lineTo(8.0f, 14.5f); close()
            circulo(7.5f, 18.0f, 2.4f)
            // The line starts at the circle's center; at x = 17.0 it reaches about y = 14.6, which
            // is near where the next stroke starts.
            moveTo(7.5f, 18.0f); lineTo(20.4f, 13.4f)
            moveTo(17.0f, 14.7f); lineTo(18.2f, 19.1f)
        }
        relleno {
            circulo(7.5f, 18.0f, 0.7f)
        }
    }

    val manguera: ImageVector = icono("manguera") {
        trazo {
            circulo(11.3f, 10.2f, 6.0f)
            circulo(11.3f, 10.2f, 2.8f)
            // The tail starts at (11.3, 16.2), the bottom of the outer circle (10.2 + 6.0).
            moveTo(11.3f, 16.2f); curveTo(14.0f, 16.2f, 16.2f, 16.8f, 17.8f, 18.0f)
        }
        trazo(strokeWidth = 2.4f) {
            moveTo(18.1f, 18.2f); lineTo(19.7f, 19.4f)
        }
    }

    val rodillo: ImageVector = icono("rodillo") {
        trazo {
            rectR(4.0f, 4.0f, 16.5f, 9.0f, 2.2f)
            moveTo(6.6f, 4.0f); lineTo(6.6f, 9.0f)
            // The frame leaves the right edge at y = 6.5, the midpoint of the 4.0 to 9.0 span.
            moveTo(16.5f, 6.5f); lineTo(19.4f, 6.5f); lineTo(19.4f, 11.6f); lineTo(13.5f, 11.6f)
            lineTo(13.5f, 15.0f)
        }
        trazo(strokeWidth = 2.6f) {
            // This stroke starts at 15.2, leaving a gap of 0.2 below the frame's end at 15.0.
            moveTo(13.5f, 15.2f); lineTo(13.5f, 19.7f)
        }
    }

    /** Categorías del catálogo, cada una con sus palabras clave de búsqueda. */
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem("desarmador", "Desarmadores", desarmador, listOf("herramienta", "destornillador", "tornillo", "atornillar", "taller")),
        IconoCatalogoItem("llave_inglesa", "Llaves", llave_inglesa, listOf("herramienta", "tuerca", "apretar", "mecanica", "taller")),
        IconoCatalogoItem("taladro", "Taladros", taladro, listOf("herramienta", "broca", "perforar", "agujero", "electricidad", "construccion")),
        IconoCatalogoItem("serrucho", "Serruchos", serrucho, listOf("herramienta", "sierra", "cortar", "madera", "carpinteria")),
        IconoCatalogoItem("tornillos", "Tornillos", tornillos, listOf("rosca", "tuerca", "fijacion", "sujetar", "construccion")),
        IconoCatalogoItem("clavos", "Clavos", clavos, listOf("martillo", "madera", "fijacion", "carpinteria", "construccion")),
        IconoCatalogoItem("tubo_pvc", "Tubos PVC", tubo_pvc, listOf("tuberia", "plomeria", "drenaje", "agua", "codo", "construccion")),
        IconoCatalogoItem("alambre", "Alambre", alambre, listOf("rollo", "cerca", "amarre", "metal", "agro", "construccion")),
        IconoCatalogoItem("cinta_metrica", "Cinta métrica", cinta_metrica, listOf("medida", "metro", "medir", "longitud", "herramienta")),
        IconoCatalogoItem("nivel", "Niveles", nivel, listOf("burbuja", "medida", "herramienta", "albañileria", "construccion")),
        IconoCatalogoItem("candado", "Candados", candado, listOf("seguridad", "cerradura", "llave", "proteccion", "hogar")),
        IconoCatalogoItem("machete", "Machetes", machete, listOf("cuchilla", "cortar", "monte", "campo", "agro", "herramienta")),
        IconoCatalogoItem("pala", "Palas", pala, listOf("excavar", "tierra", "jardin", "agro", "herramienta", "construccion")),
        IconoCatalogoItem("carretilla", "Carretillas", carretilla, listOf("carga", "transporte", "rueda", "albañileria", "construccion")),
        IconoCatalogoItem("manguera", "Mangueras", manguera, listOf("agua", "riego", "jardin", "liquido", "agro")),
        IconoCatalogoItem("rodillo", "Rodillos", rodillo, listOf("pintura", "pintar", "pared", "hogar", "construccion", "herramienta")),
    )
}
