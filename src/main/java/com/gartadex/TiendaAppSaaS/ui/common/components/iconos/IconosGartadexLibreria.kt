/*
 * Defines a fixed set of stationery and school-supply icons as ImageVector values, each built by
 * passing an id string and a drawing block to icono. Inside each block, trazo and relleno sections
 * hold path commands in coordinates of roughly 0 to 24, mixing raw moveTo, lineTo, quadTo, arcTo
 * and close calls with the rectR and circulo helpers. The categorias list then pairs every icon
 * with the same id, a label and five search tags. Because object properties initialise top to
 * bottom, the icon values must stay declared above categorias, or the list would capture them
 * before they exist.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

object IconosGartadexLibreria {
    val cuaderno: ImageVector = icono("cuaderno") {
        trazo {
            rectR(7f, 3.8f, 18f, 20.2f, 1.2f)
            // Four circulo calls set 3.6 apart on x = 7 (y 6.8, 10.4, 14, 17.6), beside three
            // lines from x 10.8 to 15.2 spaced 3.2 apart.
            circulo(7f, 6.8f, 1f); circulo(7f, 10.4f, 1f); circulo(7f, 14f, 1f); circulo(7f, 17.6f, 1f)
            moveTo(10.8f, 8.8f); lineTo(15.2f, 8.8f)
            moveTo(10.8f, 12f); lineTo(15.2f, 12f)
            moveTo(10.8f, 15.2f); lineTo(15.2f, 15.2f)
        }
    }

    val lapicero: ImageVector = icono("lapicero") {
        trazo {
            moveTo(5.4f, 18.6f); lineTo(7.7f, 14.1f); lineTo(15.5f, 6.3f); quadTo(17.8f, 6.2f, 17.7f, 8.5f)
            // close() draws the last edge from (9.9, 16.3) back to the starting tip at (5.4,
            // 18.6). The quadTo above rounds the far end between (15.5, 6.3) and (17.7, 8.5).
            lineTo(9.9f, 16.3f); close()
            moveTo(7.7f, 14.1f); lineTo(9.9f, 16.3f)
            moveTo(17.4f, 9.6f); lineTo(14.2f, 12.8f)
        }
    }

    val crayones: ImageVector = icono("crayones") {
        trazo {
            moveTo(5.5f, 16.3f); lineTo(13.3f, 8.5f); lineTo(17.3f, 6.1f); lineTo(17.9f, 6.7f); lineTo(15.5f, 10.7f)
            lineTo(7.7f, 18.5f); quadTo(5.5f, 18.5f, 5.5f, 16.3f); close()
            moveTo(13.3f, 8.5f); lineTo(15.5f, 10.7f)
            moveTo(12.2f, 9.5f); lineTo(14.5f, 11.8f)
            moveTo(11f, 10.7f); lineTo(13.3f, 13f)
        }
    }

    val marcador: ImageVector = icono("marcador") {
        trazo {
            rectR(8.3f, 3.5f, 15.7f, 8.8f, 0.9f)
            rectR(9.3f, 8.8f, 14.7f, 16.8f, 0.6f)
            // This open path is left without close(). It drops the left side to y 20.4 but the
            // right side only to 18.8, so the tip slants by 1.6.
            moveTo(10.3f, 16.8f); lineTo(10.3f, 20.4f); lineTo(13.7f, 18.8f); lineTo(13.7f, 16.8f)
        }
    }

    val tijeras: ImageVector = icono("tijeras") {
        trazo {
            moveTo(7f, 4.5f); lineTo(14.2f, 15.4f)
            moveTo(17f, 4.5f); lineTo(9.8f, 15.4f)
            // The two strokes mirror each other about x = 12 and cross where 7 + 7.2t = 12, so t ≈
            // 0.694 and y ≈ 4.5 + 10.9 × 0.694 ≈ 12.1. That point matches the circulo in the
            // relleno block below.
            circulo(8.3f, 17.3f, 2.2f); circulo(15.7f, 17.3f, 2.2f)
        }
        relleno { circulo(12f, 12.1f, 0.85f) }
    }

    val pegamento: ImageVector = icono("pegamento") {
        trazo {
            rectR(10.9f, 3.4f, 13.1f, 5f, 0.4f)
            moveTo(11.2f, 5f); lineTo(9.4f, 9.6f)
            moveTo(12.8f, 5f); lineTo(14.6f, 9.6f)
            rectR(7.8f, 9.6f, 16.2f, 20.6f, 1.4f)
            // This line uses the same x range, 7.8 to 16.2, that the rectR call above receives, so
            // it reaches straight across the body.
            moveTo(7.8f, 13.6f); lineTo(16.2f, 13.6f)
        }
    }

    val regla: ImageVector = icono("regla") {
        trazo {
            moveTo(4.2f, 17.4f); lineTo(17.4f, 4.2f); lineTo(19.8f, 6.6f); lineTo(6.6f, 19.8f); close()
            // Each tick starts on the edge where x + y = 26.4, the one from (19.8, 6.6) to (6.6,
            // 19.8). It then steps (−1, −1), which is perpendicular to the ruler's (1, −1)
            // direction. Successive ticks shift by (+2, −2), giving five evenly spaced marks.
            moveTo(9.2f, 17.2f); lineTo(8.2f, 16.2f)
            moveTo(11.2f, 15.2f); lineTo(10.2f, 14.2f)
            moveTo(13.2f, 13.2f); lineTo(12.2f, 12.2f)
            moveTo(15.2f, 11.2f); lineTo(14.2f, 10.2f)
            moveTo(17.2f, 9.2f); lineTo(16.2f, 8.2f)
        }
    }

    val borrador: ImageVector = icono("borrador") {
        trazo {
            // Each quadTo control point sits 0.7 past a corner of the shape, which is tilted 45°,
            // so the four corners come out rounded.
            moveTo(5.4f, 14f); lineTo(14f, 5.4f); quadTo(14.7f, 4.7f, 15.4f, 5.4f); lineTo(18.6f, 8.6f)
            quadTo(19.3f, 9.3f, 18.6f, 10f); lineTo(10f, 18.6f); quadTo(9.3f, 19.3f, 8.6f, 18.6f)
            lineTo(5.4f, 15.4f); quadTo(4.7f, 14.7f, 5.4f, 14f); close()
            // Direction (1, 1) is perpendicular to the long axis, so this line divides the shape
            // across its width.
            moveTo(8.2f, 11.2f); lineTo(12.8f, 15.8f)
        }
    }

    val sacapuntas: ImageVector = icono("sacapuntas") {
        trazo {
            rectR(5.5f, 7f, 18.5f, 17.5f, 2.5f)
            circulo(9.8f, 12.2f, 3.4f)
        }
        relleno {
            circulo(9.8f, 12.2f, 2f)
            circulo(15.6f, 12.2f, 0.9f)
        }
    }

    val hojasPapel: ImageVector = icono("hojas_papel") {
        trazo {
            moveTo(14.5f, 3.5f); lineTo(7.5f, 3.5f); quadTo(6.5f, 3.5f, 6.5f, 4.5f); lineTo(6.5f, 19.5f)
            // close() returns diagonally from (17.5, 6.5) to (14.5, 3.5), cutting off the
            // top-right corner. The next line draws the fold inside that cut.
            quadTo(6.5f, 20.5f, 7.5f, 20.5f); lineTo(16.5f, 20.5f); quadTo(17.5f, 20.5f, 17.5f, 19.5f); lineTo(17.5f, 6.5f); close()
            moveTo(14.5f, 3.5f); lineTo(14.5f, 6.5f); lineTo(17.5f, 6.5f)
            moveTo(9.2f, 11f); lineTo(14.8f, 11f)
            moveTo(9.2f, 14.5f); lineTo(14.8f, 14.5f)
        }
    }

    val carpeta: ImageVector = icono("carpeta") {
        trazo {
            rectR(6f, 4f, 18f, 20f, 1.3f)
            moveTo(9.3f, 4f); lineTo(9.3f, 20f)
            circulo(9.3f, 9f, 1.5f)
            circulo(9.3f, 15f, 1.5f)
        }
    }

    val calculadora: ImageVector = icono("calculadora") {
        trazo {
            rectR(6.5f, 3.5f, 17.5f, 20.5f, 1.5f)
            rectR(9f, 6f, 15f, 9.2f, 0.5f)
        }
        relleno {
            // These circulo calls form a 3×2 grid with columns 2.7 apart and rows at y 12.8 and
            // 16.8.
            circulo(9.3f, 12.8f, 0.8f); circulo(12f, 12.8f, 0.8f); circulo(14.7f, 12.8f, 0.8f)
            circulo(9.3f, 16.8f, 0.8f); circulo(12f, 16.8f, 0.8f); circulo(14.7f, 16.8f, 0.8f)
        }
    }

    val acuarelas: ImageVector = icono("acuarelas") {
        trazo {
            rectR(3.5f, 7.5f, 20.5f, 16.5f, 1.5f)
            circulo(7.3f, 10.3f, 1.35f); circulo(12f, 10.3f, 1.35f); circulo(16.7f, 10.3f, 1.35f)
            circulo(7.3f, 13.7f, 1.35f); circulo(12f, 13.7f, 1.35f); circulo(16.7f, 13.7f, 1.35f)
        }
    }

    val globoTerraqueo: ImageVector = icono("globo_terraqueo") {
        trazo {
            circulo(12f, 9.6f, 5.4f)
            // The circle above spans y 4.2 to 15. These two arcs use radii 2.3 horizontally and
            // 5.4 vertically to run between its top and bottom and back, tracing a meridian 4.6
            // wide.
            moveTo(12f, 4.2f); arcTo(2.3f, 5.4f, 0f, false, true, 12f, 15f); arcTo(2.3f, 5.4f, 0f, false, true, 12f, 4.2f); close()
            // The endpoints are 13.2 apart, twice the 6.6 radius, so this arc is a half circle
            // centred at (12, 9.6). That places it 1.2 outside the globe.
            moveTo(12f, 3f); arcTo(6.6f, 6.6f, 0f, false, true, 12f, 16.2f)
            moveTo(12f, 16.2f); lineTo(12f, 20.4f)
            moveTo(8.6f, 20.4f); lineTo(15.4f, 20.4f)
        }
    }

    /**
     * The first argument of each entry repeats the string given to icono for the same icon. Every
     * entry carries five tags, but only calculadora and globo_terraqueo lack "papeleria".
     */
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem("cuaderno", "Cuadernos", cuaderno, listOf("papeleria", "escritura", "escolar", "hojas", "espiral")),
        IconoCatalogoItem("lapicero", "Lapiceros", lapicero, listOf("papeleria", "escritura", "boligrafo", "tinta", "oficina")),
        IconoCatalogoItem("crayones", "Crayones", crayones, listOf("papeleria", "escolar", "colores", "dibujo", "cera")),
        IconoCatalogoItem("marcador", "Marcadores", marcador, listOf("papeleria", "escritura", "resaltador", "tinta", "escolar")),
        IconoCatalogoItem("tijeras", "Tijeras", tijeras, listOf("papeleria", "escolar", "cortar", "manualidades", "herramienta")),
        IconoCatalogoItem("pegamento", "Pegamento", pegamento, listOf("papeleria", "escolar", "adhesivo", "goma", "manualidades")),
        IconoCatalogoItem("regla", "Reglas", regla, listOf("papeleria", "escolar", "medida", "geometria", "centimetros")),
        IconoCatalogoItem("borrador", "Borradores", borrador, listOf("papeleria", "escolar", "goma", "corregir", "lapiz")),
        IconoCatalogoItem("sacapuntas", "Sacapuntas", sacapuntas, listOf("papeleria", "escolar", "lapiz", "afilar", "tajador")),
        IconoCatalogoItem("hojas_papel", "Hojas de papel", hojasPapel, listOf("papeleria", "oficina", "escritura", "resma", "impresion")),
        IconoCatalogoItem("carpeta", "Carpetas", carpeta, listOf("papeleria", "oficina", "archivo", "folder", "documentos")),
        IconoCatalogoItem("calculadora", "Calculadoras", calculadora, listOf("oficina", "tecnologia", "numeros", "matematicas", "contabilidad")),
        IconoCatalogoItem("acuarelas", "Acuarelas", acuarelas, listOf("papeleria", "escolar", "arte", "pintura", "colores")),
        IconoCatalogoItem("globo_terraqueo", "Globos terráqueos", globoTerraqueo, listOf("escolar", "geografia", "mundo", "mapa", "tierra"))
    )
}
