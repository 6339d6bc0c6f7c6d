/*
 * Builds a set of farm, garden and pet icons as Compose ImageVector values and exposes them in one
 * catalogue list. Each icon comes from icono under a string name, filled by trazo blocks (some
 * given an argument such as 2.2f or 2.4f) and relleno blocks that hold path commands, circulo and
 * rectR calls. Shapes touch or overlap at shared coordinates, so moving one part usually means
 * moving its neighbours too. categorias must stay below the icon properties it reads.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Object properties initialise once, in textual order, so every icon is built before categorias
 * reads it.
 */
object IconosGartadexAgroVet {

    val bombaMochila: ImageVector =
        icono("bomba_mochila") {
            trazo {
                rectR(4.2f, 6.8f, 11.2f, 19.6f, 1.4f)
                // The lid spans y 4.6 to 6.8, so its lower edge sits on the tank top at 6.8. The
                // divider below runs x 4.2 to 11.2, matching the tank's first and third arguments.
                rectR(6.2f, 4.6f, 9.2f, 6.8f, 0.6f)

                moveTo(4.2f, 10.0f)
                lineTo(11.2f, 10.0f)

                moveTo(17.3f, 8.1f)
                lineTo(19.5f, 9.1f)
            }

            // This block differs from the plain trazo above only by its 2.2f argument. The wand
            // runs from (13.8, 19.8) up to (18.4, 8.6), near the dots.
            trazo(2.2f) {
                moveTo(11.2f, 14.8f)
                lineTo(14.4f, 11.8f)

                moveTo(13.8f, 19.8f)
                lineTo(18.4f, 8.6f)
            }

            // The three small dots step outward from the wand tip. Regadera repeats this pattern
            // with slightly shifted centres.
            relleno {
                circulo(14.8f, 11.4f, 0.8f)
                circulo(18.1f, 5.2f, 0.55f)
                circulo(19.6f, 6.1f, 0.55f)
                circulo(20.6f, 7.9f, 0.55f)
            }
        }

    val gallina: ImageVector =
        icono("gallina") {
            trazo {
                // The head has radius 2.1 centred at x 8.4, so its left edge is at 6.3. The comb
                // curves above start at y 6.0, inside the head.
                circulo(8.4f, 7.6f, 2.1f)

                moveTo(7.2f, 6.0f)
                curveTo(6.9f, 4.4f, 8.3f, 4.1f, 8.4f, 5.5f)
                curveTo(8.6f, 4.1f, 10.0f, 4.4f, 9.7f, 6.0f)

                moveTo(7.4f, 9.1f)
                curveTo(6.0f, 11.8f, 6.6f, 14.8f, 9.0f, 16.2f)
                curveTo(11.4f, 17.5f, 14.8f, 17.3f, 16.5f, 15.4f)
                curveTo(17.6f, 14.2f, 18.0f, 12.4f, 17.8f, 10.9f)
                lineTo(20.2f, 7.6f)
                curveTo(17.4f, 7.8f, 15.2f, 8.9f, 14.0f, 10.5f)
                curveTo(12.6f, 9.4f, 10.9f, 9.0f, 9.6f, 9.2f)

                moveTo(10.8f, 17.0f)
                lineTo(10.8f, 19.6f)
                moveTo(13.8f, 17.0f)
                lineTo(13.8f, 19.6f)
                moveTo(10.8f, 19.6f)
                lineTo(9.4f, 19.6f)
                moveTo(13.8f, 19.6f)
                lineTo(12.4f, 19.6f)
            }

            relleno {
                // The beak's base at x 6.6 lies just inside the head's left edge at 6.3. The
                // filled point therefore joins the head without a gap.
                moveTo(6.6f, 6.9f)
                lineTo(4.9f, 7.7f)
                lineTo(6.6f, 8.5f)
                close()
                circulo(7.7f, 7.1f, 0.55f)
            }
        }

    val pollito: ImageVector =
        icono("pollito") {
            trazo {
                // The head has radius 3.1 and the body radius 4.4, and the two circles overlap.
                // The body's bottom is 14.4 + 4.4 = 18.8, so legs starting at y 18.7 begin just
                // inside it.
                circulo(10.0f, 8.2f, 3.1f)
                circulo(13.2f, 14.4f, 4.4f)

                moveTo(10.6f, 13.0f)
                quadTo(9.2f, 14.6f, 10.4f, 16.4f)

                moveTo(11.8f, 18.7f)
                lineTo(11.8f, 20.5f)
                moveTo(14.6f, 18.7f)
                lineTo(14.6f, 20.5f)
            }

            relleno {
                // The beak base at x 7.2 is inside the head edge at 10.0 − 3.1 = 6.9.
                moveTo(7.2f, 7.4f)
                lineTo(5.4f, 8.3f)
                lineTo(7.2f, 9.2f)
                close()
                circulo(9.0f, 7.5f, 0.6f)
            }
        }

    val conejo: ImageVector =
        icono("conejo") {
            trazo {
                // The head's top edge is 14.2 − 5.2 = 9.0. Both ears start at y 10.0 and end at
                // 9.4, so their bases sit inside the circle.
                circulo(12.0f, 14.2f, 5.2f)

                moveTo(9.3f, 10.0f)
                curveTo(7.4f, 6.8f, 7.7f, 3.9f, 9.1f, 3.7f)
                curveTo(10.5f, 3.5f, 11.3f, 6.6f, 11.0f, 9.4f)

                // The right ear mirrors the left around x 12: 9.3 becomes 14.7 and 7.4 becomes
                // 16.6, so editing one ear means mirroring the change.
                moveTo(14.7f, 10.0f)
                curveTo(16.6f, 6.8f, 16.3f, 3.9f, 14.9f, 3.7f)
                curveTo(13.5f, 3.5f, 12.7f, 6.6f, 13.0f, 9.4f)

                moveTo(12.0f, 16.2f)
                lineTo(12.0f, 17.1f)
            }

            relleno {
                circulo(10.1f, 13.4f, 0.65f)
                circulo(13.9f, 13.4f, 0.65f)
                circulo(12.0f, 15.5f, 0.7f)
            }
        }

    val pez: ImageVector =
        icono("pez") {
            trazo {
                moveTo(8.4f, 6.1f)
                // The arc's chord is 15.6 − 8.4 = 7.2 and its radius 7.3, so its centre lies about
                // 6.35 from the chord. Taking the larger arc in the negative direction puts the
                // bowl below the rim, reaching roughly y 19.75, with the fish at y 13.9 inside.
                arcTo(7.3f, 7.3f, 0f, isMoreThanHalf = true, isPositiveArc = false, 15.6f, 6.1f)
                moveTo(7.7f, 6.1f)
                lineTo(16.3f, 6.1f)

                moveTo(8.6f, 13.9f)
                curveTo(9.6f, 12.3f, 12.2f, 12.3f, 13.4f, 13.9f)
                curveTo(12.2f, 15.5f, 9.6f, 15.5f, 8.6f, 13.9f)
                close()

                moveTo(13.4f, 13.9f)
                lineTo(15.4f, 12.5f)
                moveTo(13.4f, 13.9f)
                lineTo(15.4f, 15.3f)

                circulo(14.6f, 10.2f, 0.95f)
                circulo(12.7f, 7.9f, 0.7f)
            }

            relleno {
                circulo(9.8f, 13.7f, 0.5f)
            }
        }

    val jaula: ImageVector =
        icono("jaula") {
            trazo {
                // The ring's bottom is 4.4 + 1.1 = 5.5, which is exactly where the centre bar
                // starts.
                circulo(12.0f, 4.4f, 1.1f)

                moveTo(6.6f, 17.6f)
                lineTo(6.6f, 11.4f)
                // Both control points sit at y 6.6, so the dome's midpoint is (11.4 + 3·6.6 +
                // 3·6.6 + 11.4) / 8 = 7.8. The side bars starting at 8.5 stay under the curve.
                curveTo(6.6f, 6.6f, 17.4f, 6.6f, 17.4f, 11.4f)
                lineTo(17.4f, 17.6f)

                rectR(5.4f, 17.6f, 18.6f, 19.8f, 1.0f)

                moveTo(12.0f, 5.5f)
                lineTo(12.0f, 17.6f)

                moveTo(9.3f, 8.5f)
                lineTo(9.3f, 17.6f)

                moveTo(14.7f, 8.5f)
                lineTo(14.7f, 17.6f)
            }
        }

    val correa: ImageVector =
        icono("correa") {
            trazo(2.4f) {
                // The ring spans y 4.5 to 15.9. The buckle from 3.2 to 5.9 straddles its top edge.
                circulo(12.0f, 10.2f, 5.7f)
            }

            trazo {
                rectR(10.3f, 3.2f, 13.7f, 5.9f, 0.7f)
                // The circles chain without gaps: 16.9 − 1.05 = 15.85 meets the ring's bottom, and
                // 19.5 − 1.55 = 17.95 equals 16.9 + 1.05.
                circulo(12.0f, 16.9f, 1.05f)
                circulo(12.0f, 19.5f, 1.55f)
            }
        }

    val hueso: ImageVector =
        icono("hueso") {
            trazo {
                moveTo(9.5f, 10.8f)
                lineTo(14.5f, 10.8f)
                // Each knob arc has radius 2.5 across a chord of about 3.9, which is under the 5.0
                // diameter. The large-arc flag then bulges each end into a round knob.
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, 18.2f, 12.0f)
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, 14.5f, 13.2f)
                lineTo(9.5f, 13.2f)
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, 5.8f, 12.0f)
                arcTo(2.5f, 2.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, 9.5f, 10.8f)
                close()
            }
        }

    val casaMascota: ImageVector =
        icono("casa_mascota") {
            trazo {
                moveTo(3.6f, 11.2f)
                lineTo(12.0f, 4.2f)
                lineTo(20.4f, 11.2f)

                moveTo(5.8f, 10.4f)
                lineTo(5.8f, 19.8f)
                lineTo(18.2f, 19.8f)
                lineTo(18.2f, 10.4f)

                moveTo(9.7f, 19.8f)
                lineTo(9.7f, 15.2f)
                // The chord is 14.3 − 9.7 = 4.6, just under the 4.8 diameter. The small positive
                // arc curves above it and rounds the top of the door opening.
                arcTo(2.4f, 2.4f, 0f, isMoreThanHalf = false, isPositiveArc = true, 14.3f, 15.2f)
                lineTo(14.3f, 19.8f)
            }
        }

    val regadera: ImageVector =
        icono("regadera") {
            trazo {
                rectR(5.4f, 10.2f, 13.6f, 19.6f, 1.2f)

                moveTo(6.6f, 10.2f)
                curveTo(6.6f, 6.2f, 12.4f, 6.2f, 12.4f, 10.2f)

                moveTo(17.0f, 8.3f)
                lineTo(19.0f, 10.1f)
            }

            trazo(2.2f) {
                moveTo(13.6f, 14.2f)
                // The spout starts at x 13.6, which is the can body's right edge from rectR.
                lineTo(18.0f, 9.2f)
            }

            relleno {
                circulo(18.3f, 5.8f, 0.55f)
                circulo(19.8f, 6.9f, 0.55f)
                circulo(20.7f, 8.7f, 0.55f)
            }
        }

    val azadon: ImageVector =
        icono("azadon") {
            trazo(2.2f) {
                moveTo(19.6f, 3.6f)
                // The handle ends at (9.8, 13.6), inside the blade outline whose first corner is
                // (11.6, 14.4).
                lineTo(9.8f, 13.6f)
            }

            trazo {
                moveTo(11.6f, 14.4f)
                lineTo(7.4f, 11.6f)
                lineTo(3.5f, 15.6f)
                quadTo(5.2f, 17.7f, 7.7f, 18.4f)
                close()
            }
        }

    val rastrilloJardin: ImageVector =
        icono("rastrillo_jardin") {
            trazo(2.2f) {
                moveTo(12.0f, 3.2f)
                // The handle stops at y 14.8, the height of the crossbar below. The middle tine
                // continues its line at x 12.0.
                lineTo(12.0f, 14.8f)
            }

            trazo {
                moveTo(5.2f, 14.8f)
                lineTo(18.8f, 14.8f)

                moveTo(5.2f, 14.8f)
                lineTo(5.2f, 18.8f)

                // The tines are spaced 3.4 apart from 5.2 to 18.8, giving five tines across the
                // crossbar's full width.
                moveTo(8.6f, 14.8f)
                lineTo(8.6f, 18.8f)

                moveTo(12.0f, 14.8f)
                lineTo(12.0f, 18.8f)

                moveTo(15.4f, 14.8f)
                lineTo(15.4f, 18.8f)

                moveTo(18.8f, 14.8f)
                lineTo(18.8f, 18.8f)
            }
        }

    /**
     * There is one entry per icon property, in declaration order. Each first argument repeats the
     * name passed to icono, followed by a display label, the icon and a tag list. A renamed icon
     * needs both strings changed.
     */
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem(
            "bomba_mochila", "Bombas de mochila", bombaMochila,
            listOf("agro", "herramienta", "fumigacion", "plagas", "aspersor", "cultivo")
        ),
        IconoCatalogoItem(
            "gallina", "Gallinas", gallina,
            listOf("animal", "ave", "granja", "corral", "huevos", "agro")
        ),
        IconoCatalogoItem(
            "pollito", "Pollitos", pollito,
            listOf("animal", "ave", "cria", "granja", "corral")
        ),
        IconoCatalogoItem(
            "conejo", "Conejos", conejo,
            listOf("animal", "mascota", "granja", "orejas", "peludo")
        ),
        IconoCatalogoItem(
            "pez", "Peces", pez,
            listOf("animal", "mascota", "acuario", "pecera", "agua")
        ),
        IconoCatalogoItem(
            "jaula", "Jaulas", jaula,
            listOf("animal", "mascota", "ave", "pajaro", "accesorio")
        ),
        IconoCatalogoItem(
            "correa", "Correas", correa,
            listOf("mascota", "perro", "collar", "paseo", "accesorio")
        ),
        IconoCatalogoItem(
            "hueso", "Huesos", hueso,
            listOf("mascota", "perro", "juguete", "premio", "animal")
        ),
        IconoCatalogoItem(
            "casa_mascota", "Casas de mascota", casaMascota,
            listOf("perro", "refugio", "hogar", "animal", "accesorio")
        ),
        IconoCatalogoItem(
            "regadera", "Regaderas", regadera,
            listOf("jardin", "riego", "agua", "planta", "herramienta")
        ),
        IconoCatalogoItem(
            "azadon", "Azadones", azadon,
            listOf("herramienta", "agro", "tierra", "cultivo", "siembra", "jardin")
        ),
        IconoCatalogoItem(
            "rastrillo_jardin", "Rastrillos", rastrilloJardin,
            listOf("herramienta", "jardin", "agro", "hojas", "tierra")
        )
    )
}
