/*
 * Builds fourteen boutique garment and accessory icons as Compose ImageVector values from path
 * commands whose coordinates stay between 3.0 and 21.3, then gathers them into a catalog list.
 * Each icon is built once, when the object is first accessed, by passing a name and a block of
 * trazo sections to icono; camisa and gorra also add a relleno section. categorias pairs each
 * vector with that same name string, a plural label and keywords. It reads the properties above
 * it, so it must stay declared after them.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Iconos propios para Boutique, trazados con paths vectoriales de Compose.
 */
object IconosGartadexBoutique {

    /**
     * The outline mirrors around x = 12, for example 7.4 and 16.6 are both 4.6 away. The crotch
     * curve from (12.9, 12.0) with control y 10.4 peaks at 0.25·12 + 0.5·10.4 + 0.25·12 = 11.2.
     */
    val pantalon: ImageVector = icono("pantalon") {
        trazo {
            moveTo(7.4f, 3.8f); lineTo(16.6f, 3.8f)
            lineTo(17.6f, 20.2f); lineTo(13.4f, 20.2f)
            lineTo(12.9f, 12.0f); quadTo(12.0f, 10.4f, 11.1f, 12.0f)
            lineTo(10.6f, 20.2f); lineTo(6.4f, 20.2f); close()
            // An open subpath for the waistband line, drawn after close() so it does not join the
            // leg outline.
            moveTo(7.2f, 6.4f); lineTo(16.8f, 6.4f)
        }
    }

    val camisa: ImageVector = icono("camisa") {
        trazo {
            moveTo(9.5f, 4.2f); lineTo(7.5f, 5.0f); lineTo(4.2f, 7.3f); lineTo(5.8f, 11.3f)
            lineTo(8.2f, 10.3f); lineTo(8.2f, 19.8f); lineTo(15.8f, 19.8f)
            lineTo(15.8f, 10.3f); lineTo(18.2f, 11.3f); lineTo(19.8f, 7.3f)
            lineTo(16.5f, 5.0f); lineTo(14.5f, 4.2f)
            // The collar is a separate V subpath that restarts at the left shoulder point (9.5,
            // 4.2), so the body outline stays open at the neck.
            moveTo(9.5f, 4.2f); lineTo(12.0f, 7.5f); lineTo(14.5f, 4.2f)
        }
        relleno {
            // Three button dots spaced 3 units apart down the centre line x = 12, kept in their
            // own relleno block apart from the outline.
            circulo(12.0f, 10.0f, 0.55f); circulo(12.0f, 13.0f, 0.55f); circulo(12.0f, 16.0f, 0.55f)
        }
    }

    val playera: ImageVector = icono("playera") {
        trazo {
            moveTo(9.3f, 4.4f); lineTo(7.4f, 5.1f); lineTo(4.2f, 7.4f); lineTo(5.8f, 11.3f)
            lineTo(8.2f, 10.3f); lineTo(8.2f, 19.7f); lineTo(15.8f, 19.7f)
            lineTo(15.8f, 10.3f); lineTo(18.2f, 11.3f); lineTo(19.8f, 7.4f); lineTo(16.6f, 5.1f)
            // Unlike camisa, the neckline here is a cubic dip back to the start point (9.3, 4.4),
            // so close() finishes one continuous shape.
            lineTo(14.7f, 4.4f); curveTo(14.0f, 6.6f, 10.0f, 6.6f, 9.3f, 4.4f); close()
        }
    }

    val blusa: ImageVector = icono("blusa") {
        trazo {
            // The sleeves are cubic curves rather than straight segments, and each side mirrors
            // the other around x = 12.
            moveTo(9.4f, 4.6f); lineTo(7.6f, 5.4f); curveTo(5.8f, 7.2f, 4.6f, 9.8f, 3.8f, 12.2f)
            lineTo(7.3f, 13.3f); curveTo(7.9f, 11.9f, 8.3f, 10.5f, 8.5f, 9.2f)
            curveTo(8.1f, 12.8f, 8.1f, 16.4f, 8.5f, 19.8f); lineTo(15.5f, 19.8f)
            curveTo(15.9f, 16.4f, 15.9f, 12.8f, 15.5f, 9.2f); curveTo(15.7f, 10.5f, 16.1f, 11.9f, 16.7f, 13.3f)
            lineTo(20.2f, 12.2f); curveTo(19.4f, 9.8f, 18.2f, 7.2f, 16.4f, 5.4f); lineTo(14.6f, 4.6f)
            curveTo(13.6f, 6.8f, 10.4f, 6.8f, 9.4f, 4.6f); close()
        }
    }

    val vestido: ImageVector = icono("vestido") {
        trazo {
            // The two straps are short open subpaths, and the next moveTo restarts at the bottom
            // of the left strap to trace the bodice.
            moveTo(9.4f, 3.6f); lineTo(9.4f, 6.2f); moveTo(14.6f, 3.6f); lineTo(14.6f, 6.2f)
            moveTo(9.4f, 6.2f); curveTo(10.6f, 7.6f, 13.4f, 7.6f, 14.6f, 6.2f)
            curveTo(14.4f, 8.4f, 13.8f, 10.2f, 13.6f, 11.6f); curveTo(15.4f, 14.6f, 17.4f, 17.2f, 18.4f, 20.2f)
            lineTo(5.6f, 20.2f); curveTo(6.6f, 17.2f, 8.6f, 14.6f, 10.4f, 11.6f)
            curveTo(10.2f, 10.2f, 9.6f, 8.4f, 9.4f, 6.2f); close()
            // Waist seam between (10.4, 11.6) and (13.6, 11.6), the points where the bodice curves
            // meet the skirt curves.
            moveTo(10.4f, 11.6f); lineTo(13.6f, 11.6f)
        }
    }

    val falda: ImageVector = icono("falda") {
        trazo {
            // Waistband. The skirt sides below start at (8.2, 7.2) and end at (15.8, 7.2), reusing
            // the first, third and fourth numbers of this call.
            rectR(8.2f, 4.6f, 15.8f, 7.2f, 0.8f)
            moveTo(8.2f, 7.2f); lineTo(6.3f, 18.6f); quadTo(6.1f, 19.8f, 7.3f, 19.8f)
            lineTo(16.7f, 19.8f); quadTo(17.9f, 19.8f, 17.7f, 18.6f); lineTo(15.8f, 7.2f)
            moveTo(6.7f, 17.2f); lineTo(17.3f, 17.2f)
        }
    }

    val shorts: ImageVector = icono("shorts") {
        trazo {
            moveTo(6.8f, 7.0f); lineTo(17.2f, 7.0f); lineTo(18.2f, 17.0f)
            // The crotch curve's midpoint works out to y = 0.25·13.6 + 0.5·12.2 + 0.25·13.6 =
            // 12.9, giving a shorter notch than pantalon.
            lineTo(13.4f, 17.0f); lineTo(12.9f, 13.6f); quadTo(12.0f, 12.2f, 11.1f, 13.6f)
            lineTo(10.6f, 17.0f); lineTo(5.8f, 17.0f); close()
            moveTo(6.6f, 9.4f); lineTo(17.4f, 9.4f)
        }
    }

    val chumpa: ImageVector = icono("chumpa") {
        trazo {
            moveTo(9.6f, 4.2f); lineTo(7.4f, 5.2f); quadTo(6.4f, 5.7f, 6.4f, 7.0f)
            lineTo(6.4f, 19.8f); lineTo(17.6f, 19.8f); lineTo(17.6f, 7.0f)
            quadTo(17.6f, 5.7f, 16.6f, 5.2f); lineTo(14.4f, 4.2f); quadTo(12.0f, 6.6f, 9.6f, 4.2f)
            // The sleeves are open polylines that start just under the shoulder at y 7.2 and
            // return to the body edge at y 15.8.
            moveTo(6.4f, 7.2f); lineTo(4.4f, 15.2f); lineTo(6.4f, 15.8f)
            moveTo(17.6f, 7.2f); lineTo(19.6f, 15.2f); lineTo(17.6f, 15.8f)
            // Centre zip from the collar at y 5.6 to the hem, then two diagonal pocket marks
            // mirrored around x = 12.
            moveTo(12.0f, 5.6f); lineTo(12.0f, 19.8f)
            moveTo(8.3f, 14.6f); lineTo(9.9f, 16.2f)
            moveTo(15.7f, 14.6f); lineTo(14.1f, 16.2f)
        }
    }

    val ropaInterior: ImageVector = icono("ropa_interior") {
        trazo {
            moveTo(6.2f, 8.2f); lineTo(17.8f, 8.2f); lineTo(18.6f, 16.2f)
            // The leg opening's midpoint sits at y = 0.25·16.2 + 0.5·13.2 + 0.25·16.2 = 14.7.
            lineTo(13.9f, 16.2f); quadTo(12.0f, 13.2f, 10.1f, 16.2f)
            lineTo(5.4f, 16.2f); close()
            moveTo(6.4f, 10.8f); lineTo(17.6f, 10.8f)
            // Three short vertical ticks between the top edge and the band line at y 10.8.
            moveTo(9.0f, 8.9f); lineTo(9.0f, 10.1f); moveTo(12.0f, 8.9f); lineTo(12.0f, 10.1f)
            moveTo(15.0f, 8.9f); lineTo(15.0f, 10.1f)
        }
    }

    val calcetines: ImageVector = icono("calcetines") {
        trazo {
            moveTo(9.8f, 3.6f); lineTo(14.4f, 3.6f); lineTo(14.4f, 16.0f)
            quadTo(14.4f, 20.4f, 10.2f, 20.4f); lineTo(8.4f, 20.4f)
            curveTo(5.0f, 20.4f, 4.4f, 17.0f, 6.6f, 15.3f); lineTo(9.8f, 12.8f); close()
            // Two cuff lines across the sock's full width at x 9.8 to 14.4.
            moveTo(9.8f, 6.2f); lineTo(14.4f, 6.2f)
            moveTo(9.8f, 8.4f); lineTo(14.4f, 8.4f)
            moveTo(14.2f, 15.4f); quadTo(12.4f, 15.8f, 11.7f, 17.7f)
        }
    }

    val cincho: ImageVector = icono("cincho") {
        trazo {
            // With large-arc true and sweep false the arc takes the long way between two points
            // 9.2 apart on the right, leaving that gap for the buckle drawn two calls later.
            moveTo(16.8f, 7.4f); arcTo(6.8f, 6.8f, 0f, true, false, 17.2f, 16.6f)
            circulo(12.0f, 12.2f, 3.4f)
            rectR(17.0f, 10.0f, 21.0f, 14.4f, 0.6f)
            moveTo(17.0f, 12.2f); lineTo(19.4f, 12.2f)
        }
    }

    val gorra: ImageVector = icono("gorra") {
        trazo {
            // The crown is a closed cubic dome; the next subpath is the seam, which begins at x
            // 11.2, the same x as the top dot.
            moveTo(5.8f, 13.4f); curveTo(5.6f, 5.4f, 16.6f, 4.8f, 17.2f, 13.4f); close()
            moveTo(11.2f, 7.2f); curveTo(12.8f, 9.0f, 13.4f, 11.0f, 13.3f, 13.4f)
            // The visor is its own closed subpath, starting at 16.9 inside the crown's right end
            // at 17.2.
            moveTo(16.9f, 13.4f); quadTo(20.9f, 13.2f, 21.2f, 14.6f); quadTo(21.3f, 15.7f, 19.4f, 15.7f)
            quadTo(17.9f, 15.7f, 16.5f, 14.8f); close()
        }
        relleno { circulo(11.2f, 6.4f, 0.75f) }
    }

    val corbata: ImageVector = icono("corbata") {
        trazo {
            moveTo(9.6f, 3.8f); lineTo(14.4f, 3.8f); lineTo(13.3f, 7.4f)
            lineTo(14.7f, 16.6f); lineTo(12.0f, 20.6f); lineTo(9.3f, 16.6f)
            lineTo(10.7f, 7.4f); close()
            // The knot's lower edge joins the two points at y 7.4 where the outline narrows.
            moveTo(10.7f, 7.4f); lineTo(13.3f, 7.4f)
        }
    }

    val lentesSol: ImageVector = icono("lentes_sol") {
        trazo {
            rectR(4.2f, 9.4f, 11.0f, 15.2f, 2.8f)
            rectR(13.0f, 9.4f, 19.8f, 15.2f, 2.8f)
            // The bridge spans the 2-unit gap between lenses mirrored around x = 12. Its midpoint
            // is y = 0.25·10.8 + 0.5·9.8 + 0.25·10.8 = 10.3.
            moveTo(11.0f, 10.8f); quadTo(12.0f, 9.8f, 13.0f, 10.8f)
            moveTo(4.2f, 10.4f); lineTo(3.0f, 9.6f)
            moveTo(19.8f, 10.4f); lineTo(21.0f, 9.6f)
        }
    }

    /**
     * Entries keep declaration order. Each first string matches the name given to icono for the
     * same vector, and each keyword list ends with ropa, prenda or accesorio.
     */
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem("pantalon", "Pantalones", pantalon, listOf("jean", "lona", "mezclilla", "ropa", "prenda")),
        IconoCatalogoItem("camisa", "Camisas", camisa, listOf("botones", "cuello", "formal", "manga", "ropa")),
        IconoCatalogoItem("playera", "Playeras", playera, listOf("camiseta", "casual", "algodon", "manga", "ropa")),
        IconoCatalogoItem("blusa", "Blusas", blusa, listOf("dama", "mujer", "femenino", "prenda", "ropa")),
        IconoCatalogoItem("vestido", "Vestidos", vestido, listOf("dama", "mujer", "fiesta", "gala", "ropa")),
        IconoCatalogoItem("falda", "Faldas", falda, listOf("dama", "mujer", "enagua", "ropa")),
        IconoCatalogoItem("shorts", "Shorts", shorts, listOf("pantaloneta", "bermuda", "verano", "playa", "ropa")),
        IconoCatalogoItem("chumpa", "Chumpas", chumpa, listOf("chaqueta", "abrigo", "frio", "casaca", "ropa")),
        IconoCatalogoItem("ropa_interior", "Ropa interior", ropaInterior, listOf("boxer", "calzoncillo", "intimo", "lenceria", "prenda")),
        IconoCatalogoItem("calcetines", "Calcetines", calcetines, listOf("medias", "pies", "algodon", "par", "ropa")),
        IconoCatalogoItem("cincho", "Cinchos", cincho, listOf("cinturon", "correa", "hebilla", "cintura", "accesorio")),
        IconoCatalogoItem("gorra", "Gorras", gorra, listOf("cachucha", "visera", "sombrero", "cabeza", "accesorio")),
        IconoCatalogoItem("corbata", "Corbatas", corbata, listOf("nudo", "formal", "traje", "cuello", "accesorio")),
        IconoCatalogoItem("lentes_sol", "Lentes", lentesSol, listOf("gafas", "anteojos", "vista", "verano", "accesorio"))
    )
}
