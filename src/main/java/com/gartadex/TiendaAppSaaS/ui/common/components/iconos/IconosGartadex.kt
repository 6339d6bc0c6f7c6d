/*
 * Builds a fixed set of Compose ImageVector icons and groups them into five catalogue lists of
 * IconoCatalogoItem, each pairing an id, a visible name, an icon and five search keywords. Each
 * icon comes from icono(), given an optional name and a lambda that calls drawing helpers; most
 * lambdas call trazo blocks, some with a weight such as 2.2f or 2.6f, and relleno blocks, and fill
 * them with PathBuilder commands. Those commands sit inline, in private PathBuilder or
 * ImageVector.Builder extensions, or in plain functions that take the builder as b. Kotlin runs an
 * object's property initializers and init block once, on first access, in the order written, so
 * the init block at the end can read every icon val declared above it. Most icons are public vals;
 * the private department icons are reachable only through the departamentos list.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder

// Each vector is built by icono() from a name and a lambda that fills the builder.
object IconosGartadex {
    // ── FARMACIA ──────────────────────────────────────────────────────────────

    private val medicamentos: ImageVector = icono("medicamentos") {
        // The department icons down to embutidos use linea, circulo and similar helpers that take
        // a Color and, for lines, a width. Their coordinates reach 50 to 64, unlike the 24-unit
        // paths used from semillas on, so numbers cannot be moved between the two groups
        // unchanged. Here two width-11 lines form an X whose ends, (17,17)-(46,47) and
        // (46,17)-(17,47), cross at (31.5,32).
        linea(17f, 17f, 46f, 47f, Color(0xFF123A7D), width = 11f)
        linea(46f, 17f, 17f, 47f, Color(0xFF2E86D1), width = 11f)
        // Both width-7 lines span 14 to 50, on x 32 and on y 32, so each is centred on 32 and they
        // meet at (32,32), half a unit right of the X's crossing.
        linea(32f, 14f, 32f, 50f, Color(0xFFE8FBFF), width = 7f)
        linea(14f, 32f, 50f, 32f, Color(0xFFE8FBFF), width = 7f)
        // The first two arguments put this circulo on (32,32), the point where the two width-7
        // lines meet.
        circulo(32f, 32f, 6f, Color(0xFF1A57B8))
    }

    /**
     * The three circulo calls all pass 11 as their third argument. With first arguments 42, 53 and
     * 15, the drawing reaches x 4 (15 − 11) and x 64 (53 + 11), the full width used by this group.
     */
    private val cuidadoPersonal: ImageVector = icono("cuidado_personal") {
        linea(17f, 20f, 48f, 47f, Color(0xFF2E86D1), width = 12f)
        linea(48f, 20f, 17f, 47f, Color(0xFF6EC6F0), width = 12f)
        circulo(42f, 36f, 11f, Color(0xFFE8FBFF))
        circulo(53f, 49f, 11f, Color(0xFFE8FBFF))
        circulo(15f, 14f, 11f, Color(0xFF2E86D1))
    }

    private val vitaminas: ImageVector = icono("vitaminas") {
        recorteRedondo(18f, 24f, 18f, 34f, Color(0xFF123A7D))
        // The horizontal width-6 line starts at (18,24), the same numbers as the first two
        // arguments of the recorteRedondo call above. The vertical line at x 27 crosses it at
        // (27,24), since 27 is the midpoint of 18 and 36.
        linea(18f, 24f, 36f, 24f, Color(0xFFD7F0FB), width = 6f)
        linea(27f, 16f, 27f, 32f, Color(0xFFD7F0FB), width = 6f)
        moneda(38f, 27f, 24f, 35f, Color(0xFF6EC6F0))
        circulo(56f, 13f, 6f, Color(0xFF1A57B8))
        circulo(62f, 25f, 5f, Color(0xFF2E86D1))
        circulo(50f, 24f, 4f, Color(0xFF123A7D))
    }

    // ── SUPERMERCADO ──────────────────────────────────────────────────────────

    private val bebidas: ImageVector = icono("bebidas") {
        botella(23f, 12f, 18f, 44f, Color(0xFF1A57B8))
        recorteRedondo(31f, 16f, 3f, 14f, Color(0xFFBFE2F5))
        // burbuja takes named maxLines, outlineColor and service arguments. Every burbuja call in
        // the object passes maxLines = 2 and service = false, and only some of them pass
        // outlineColor.
        burbuja(30f, 26f, 47f, 24f, maxLines = 2, outlineColor = Color(0xFF6EC6F0), service = false)
        circulo(37f, 41f, 11f, Color(0xFF2E86D1))
        moneda(48f, 14f, 24f, 35f, Color(0xFF6EC6F0))
        moneda(50f, 35f, 21f, 29f, Color(0xFFD7F0FB))
    }

    private val granosBasicos: ImageVector = icono("granos_basicos") {
        // carga's arguments 8, 29, 50 and 23 line up with the width-5 line below it, which runs
        // along y 29 from x 8 to 58, that is 8 + 50.
        carga(8f, 29f, 50f, 23f, Color(0xFFD7F0FB))
        linea(8f, 29f, 58f, 29f, Color(0xFF123A7D), width = 5f)
        // The four circulo calls of size 5 sit on y 38 at x 18, 29, 40 and 51, 11 apart, and each
        // takes a different color from the shared set.
        circulo(18f, 38f, 5f, Color(0xFF123A7D))
        circulo(29f, 38f, 5f, Color(0xFF1A57B8))
        circulo(40f, 38f, 5f, Color(0xFF2E86D1))
        circulo(51f, 38f, 5f, Color(0xFF6EC6F0))
        // The hoja calls come in mirrored pairs. The outer two use 16 by 23 with rotations −24 and
        // 24, and the inner two use 22 by 19 with −18 and 18. Changing one angle without its
        // partner tilts the row to one side.
        hoja(10f, 29f, 16f, 23f, Color(0xFF2E86D1), rotation = -24f)
        hoja(22f, 25f, 22f, 19f, Color(0xFF6EC6F0), rotation = 18f)
        hoja(37f, 26f, 22f, 19f, Color(0xFF1A57B8), rotation = -18f)
        hoja(52f, 29f, 16f, 23f, Color(0xFF2E86D1), rotation = 24f)
    }

    private val enlatados: ImageVector = icono("enlatados") {
        carga(13f, 35f, 39f, 16f, Color(0xFFD7F0FB))
        // The two horizontal width-5 lines at y 36 and 43 fall inside the band that starts at the
        // carga call's y 35. The three thinner lines after them are separate strokes.
        linea(12f, 36f, 52f, 36f, Color(0xFF2E86D1), width = 5f)
        linea(13f, 43f, 51f, 43f, Color(0xFF123A7D), width = 5f)
        linea(42f, 10f, 30f, 27f, Color(0xFF6EC6F0), width = 6f)
        linea(45f, 35f, 35f, 52f, Color(0xFF6EC6F0), width = 6f)
        // These two lines share the point (60,47), so together they make one bent stroke that goes
        // up to (60,34) again.
        linea(50f, 34f, 60f, 47f, Color(0xFF6EC6F0), width = 6f)
        linea(60f, 47f, 60f, 34f, Color(0xFF6EC6F0), width = 6f)
    }

    private val snacks: ImageVector = icono("snacks") {
        bolsa(13f, 11f, 36f, 44f, Color(0xFF2E86D1), Color(0xFF123A7D))
        recorteRedondo(18f, 16f, 5f, 27f, Color(0xFFD7F0FB))
        moneda(29f, 31f, 17f, 24f, Color(0xFFBFE2F5))
        circulo(37f, 20f, 6f, Color(0xFF6EC6F0))
        circulo(42f, 28f, 5f, Color(0xFF1A57B8))
        circulo(34f, 31f, 4f, Color(0xFF2E86D1))
    }

    private val lacteos: ImageVector = icono("lacteos") {
        // botella and the recorteRedondo inside it are followed by two horizontal lines at y 31
        // and 40, with widths 5 and 4.
        botella(21f, 15f, 18f, 44f, Color(0xFFD7F0FB))
        recorteRedondo(29f, 20f, 2f, 15f, Color(0xFF6EC6F0))
        linea(20f, 31f, 41f, 31f, Color(0xFF1A57B8), width = 5f)
        linea(20f, 40f, 40f, 40f, Color(0xFF2E86D1), width = 4f)
        // The first two of these three lines share (44,21), which gives one bent stroke from
        // (30,7) down to y 64. The last line starts at (58,64), one unit left of where the second
        // one ends.
        linea(30f, 7f, 44f, 21f, Color(0xFF1A57B8), width = 8f)
        linea(44f, 21f, 59f, 64f, Color(0xFF2E86D1), width = 7f)
        linea(58f, 64f, 49f, 58f, Color(0xFFD7F0FB), width = 5f)
    }

    private val limpiezaHogar: ImageVector = icono("limpieza_hogar") {
        cuboRedondo(14f, 29f, 23f, 27f, Color(0xFF2E86D1))
        recorteRedondo(17f, 33f, 17f, 18f, Color(0xFFBFE2F5))
        // The width-5 line at x 25 starts at y 29, the second argument of the cuboRedondo call,
        // and rises to y 7. The two lines after it are separate diagonal strokes to the right.
        linea(25f, 29f, 25f, 7f, Color(0xFF1A57B8), width = 5f)
        linea(50f, 11f, 64f, 39f, Color(0xFF6EC6F0), width = 6f)
        linea(43f, 22f, 54f, 48f, Color(0xFF1A57B8), width = 6f)
    }

    // ── CARNES ────────────────────────────────────────────────────────────────

    private val res: ImageVector = icono("res") {
        // The two circulo calls at x 22 and 45 share y 35 and size 7, and the two recorteRedondo
        // calls at x 26 and 39 share y 20 and size 3 by 11. Both pairs sit around the gota call,
        // which starts at x 34.
        gota(34f, 9f, 23f, 35f, Color(0xFF1A57B8))
        circulo(22f, 35f, 7f, Color(0xFFBFE2F5))
        circulo(45f, 35f, 7f, Color(0xFF6EC6F0))
        recorteRedondo(26f, 20f, 3f, 11f, Color(0xFFE8FBFF))
        recorteRedondo(39f, 20f, 3f, 11f, Color(0xFFE8FBFF))
    }

    private val cerdo: ImageVector = icono("cerdo") {
        burbuja(7f, 16f, 47f, 35f, maxLines = 2, service = false)
        // Unlike the single-color circulo calls elsewhere, this one passes two colors. Its first
        // argument, 32, is the x that the smaller circles below are set around.
        circulo(32f, 35f, 24f, Color(0xFFD7F0FB), Color(0xFF123A7D))
        // The two size-4 circulo calls share y 33 and sit at x 20 and 45, that is 12 left and 13
        // right of the 32 used by the larger circle.
        circulo(20f, 33f, 4f, Color(0xFF123A7D))
        circulo(45f, 33f, 4f, Color(0xFF123A7D))
        recorteRedondo(28f, 42f, 8f, 5f, Color(0xFFBFE2F5))
        // The two width-5 lines start at y 48 and go outward and down to y 57, one toward x 7 and
        // one toward x 58.
        linea(12f, 48f, 7f, 57f, Color(0xFF1A57B8), width = 5f)
        linea(52f, 48f, 58f, 57f, Color(0xFF1A57B8), width = 5f)
    }

    private val pollo: ImageVector = icono("pollo") {
        burbuja(8f, 21f, 47f, 35f, maxLines = 2, service = false)
        // The large circulo at (23,38) and the smaller ones at (29,43) and (43,36) are followed by
        // three separate lines. The lines at the bottom start on y 48 and fan out to y 60.
        circulo(23f, 38f, 14f, Color(0xFFD7F0FB))
        circulo(29f, 43f, 4f, Color(0xFF123A7D))
        circulo(43f, 36f, 7f, Color(0xFF2E86D1))
        linea(33f, 10f, 51f, 20f, Color(0xFFD7F0FB), width = 7f)
        linea(19f, 48f, 11f, 60f, Color(0xFF1A57B8), width = 5f)
        linea(38f, 48f, 47f, 60f, Color(0xFF1A57B8), width = 5f)
    }

    private val embutidos: ImageVector = icono("embutidos") {
        // The two burbuja calls differ only in y, 13 and 43, which are 30 apart. The vertical
        // lines at x 24 and 40 span y 13 to 52, and the horizontal line at y 33 falls between the
        // two starting y values.
        burbuja(13f, 13f, 39f, 30f, maxLines = 2, outlineColor = Color(0xFF123A7D), service = false)
        burbuja(13f, 43f, 39f, 30f, maxLines = 2, outlineColor = Color(0xFF123A7D), service = false)
        linea(24f, 13f, 24f, 52f, Color(0xFFBFE2F5), width = 4f)
        linea(40f, 13f, 40f, 52f, Color(0xFFBFE2F5), width = 4f)
        linea(13f, 33f, 52f, 33f, Color(0xFF6EC6F0), width = 4f)
        // The second atravieza call has the same size, 13 by 29, as the first and is offset by
        // (32,30), matching the 30-unit gap between the two burbuja calls.
        atravieza(10f, 9f, 13f, 29f, Color(0xFFD7F0FB))
        atravieza(42f, 39f, 13f, 29f, Color(0xFFD7F0FB))
    }

    /**
     * From here to pinturas, the private icons call icono without a name and hand their path
     * bodies to PathBuilder extensions defined further down. Where an icon has both parts, trazo
     * comes before relleno.
     */
    private val mariscos = icono {
        trazo { mariscosTrazo() }
        relleno { mariscosRelleno() }
    }

    // ── PASTELERÍA ────────────────────────────────────────────────────────────

    private val pan = icono {
        // pan has only a trazo part, so everything it shows comes from panTrazo.
        trazo { panTrazo() }
    }

    private val reposteria = icono {
        trazo { reposteriaTrazo() }
        relleno { reposteriaRelleno() }
    }

    // ── LIBRERÍA ──────────────────────────────────────────────────────────────

    private val papeleria = icono {
        trazo { papeleriaTrazo() }
    }

    private val escolar = icono {
        trazo { escolarTrazo() }
    }

    private val oficina = icono {
        trazo { oficinaTrazo() }
    }

    // ── BOUTIQUE ──────────────────────────────────────────────────────────────

    private val ropa = icono {
        trazo { ropaTrazo() }
    }

    private val calzado = icono {
        trazo { calzadoTrazo() }
    }

    private val accesoriosModa = icono {
        trazo { accesoriosModaTrazo() }
        relleno { accesoriosModaRelleno() }
    }

    // ── FERRETERÍA ────────────────────────────────────────────────────────────

    private val herramientas = icono {
        // The head and the handle are separate trazo calls because the weight is set per call. The
        // first uses trazo's default weight, and the second passes peso = 2.6f for the handle path
        // alone.
        trazo { herramientasTrazo() }
        // Mango con peso de trazo propio.
        trazo(peso = 2.6f) { herramientasTrazoDetalle() }
    }

    private val electrico = icono {
        trazo { electricoTrazo() }
    }

    private val plomeria = icono {
        trazo { plomeriaTrazo() }
    }

    private val construccion = icono {
        trazo { construccionTrazo() }
    }

    private val pinturas = icono {
        trazo { pinturasTrazo() }
        relleno { pinturasRelleno() }
    }

    // ── AGROVETERINARIA ───────────────────────────────────────────────────────

    // =====================================================================
    //   Familias de iconos — 24×24
    // =====================================================================

    // ---------------------------------------------------------------------
    //   Composición: semillas
    // ---------------------------------------------------------------------
    val semillas: ImageVector = icono("Semillas") {
        // From semillas to audioVideo, the icons are drawn inline on coordinates that stay between
        // 0 and 24. Each is named with a capitalised string such as Semillas, unlike the lowercase
        // names used elsewhere.
        trazo {
            // Semilla con hojas
            moveTo(12f, 4f)
            // The seed outline is one closed shape made of two cubics mirrored about x 12. Control
            // points 15 and 9 each lie 3 from 12, and 15.4 and 8.6 each lie 3.4 from it, so the
            // outward and return curves meet at (12,4) and (12,20.2).
            curveTo(15f, 6f, 15.4f, 12f, 12f, 20.2f)
            curveTo(8.6f, 12f, 9f, 6f, 12f, 4f).close()
            // A central vein runs from y 6 to 18. Three short arcs cross it, each mirrored about x
            // 12, with half-widths of 2.1, 2.4 and 1.9 from top to bottom.
            moveTo(12f, 6f); lineTo(12f, 18f)
            moveTo(9.9f, 9f)
            curveTo(11.2f, 9.9f, 12.8f, 9.9f, 14.1f, 9f)
            moveTo(9.6f, 12f)
            curveTo(11.1f, 13f, 12.9f, 13f, 14.4f, 12f)
            moveTo(10.1f, 15f)
            curveTo(11.3f, 15.9f, 12.7f, 15.9f, 13.9f, 15f)
            // The two leaves at the base mirror each other about x 12 (11.6 and 12.4, 6.2 and
            // 17.8). Neither is closed: each ends 0.1 across and 0.4 up from its start, so each
            // stays an open subpath.
            moveTo(11.6f, 19.6f)
            curveTo(9.4f, 19.8f, 7f, 18f, 6.2f, 15f)
            curveTo(8.6f, 15.4f, 10.6f, 17f, 11.5f, 19.2f)
            moveTo(12.4f, 19.6f)
            curveTo(14.6f, 19.8f, 17f, 18f, 17.8f, 15f)
            curveTo(15.4f, 15.4f, 13.4f, 17f, 12.5f, 19.2f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: fertilizantes
    // ---------------------------------------------------------------------
    val fertilizantes: ImageVector = icono("Fertilizantes") {
        trazo {
            // Bolsa con hoja
            moveTo(6.9f, 8.5f); lineTo(5.7f, 5.3f)
            quadTo(8.6f, 6.5f, 9.7f, 8.5f)
            moveTo(17.1f, 8.5f); lineTo(18.3f, 5.3f)
            quadTo(15.4f, 6.5f, 14.3f, 8.5f)
            // rectR's arguments read left, top, right, bottom and corner radius, so this body is
            // 12 wide and 12.5 tall. alimentoAnimal repeats these same ear and body commands, so a
            // change here is not copied to it.
            rectR(6f, 8.5f, 18f, 21f, 2f)
            moveTo(12.4f, 18f)
            // The leaf goes from (12.4,18) out through controls near x 9 to (9.4,12.6), then back
            // to its start, and close() seals it. The vein drawn next, from (10.5,16.5) to
            // (12.9,13.4), lies inside the leaf.
            curveTo(9.2f, 17.8f, 8.8f, 14f, 9.4f, 12.6f)
            curveTo(12.8f, 12.6f, 13.2f, 15.8f, 12.4f, 18f).close()
            moveTo(10.5f, 16.5f); lineTo(12.9f, 13.4f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: agroquimicos
    // ---------------------------------------------------------------------
    val agroquimicos: ImageVector = icono("Agroquimicos") {
        trazo {
            // Bidón con tapa y hoja
            rectR(9.8f, 4.5f, 14.2f, 7f, 0.6f)
            moveTo(10f, 7f); lineTo(10f, 8.4f); lineTo(7.4f, 10.2f)
            // Each corner of the jug is a quadTo whose control point is the corner itself. The
            // outline mirrors about x 12 (6.5 and 17.5, 7.4 and 16.6).
            quadTo(6.5f, 10.8f, 6.5f, 12f)
            lineTo(6.5f, 19.5f); quadTo(6.5f, 21f, 8f, 21f)
            lineTo(16f, 21f); quadTo(17.5f, 21f, 17.5f, 19.5f)
            lineTo(17.5f, 12f); quadTo(17.5f, 10.8f, 16.6f, 10.2f)
            lineTo(14f, 8.4f); lineTo(14f, 7f)
            // This leaf and vein repeat the fertilizantes leaf with slightly different numbers
            // (9.4 instead of 9.2, 13 instead of 12.6), so the two are tuned separately.
            moveTo(12.4f, 18f)
            curveTo(9.4f, 17.8f, 9f, 14.4f, 9.6f, 13f)
            curveTo(12.8f, 13f, 13.2f, 16f, 12.4f, 18f).close()
            moveTo(10.6f, 16.6f); lineTo(12.9f, 13.8f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: alimentoAnimal
    // ---------------------------------------------------------------------
    val alimentoAnimal: ImageVector = icono("AlimentoAnimal") {
        trazo {
            // Bolsa con granos
            moveTo(6.9f, 8.5f); lineTo(5.7f, 5.3f)
            quadTo(8.6f, 6.5f, 9.7f, 8.5f)
            moveTo(17.1f, 8.5f); lineTo(18.3f, 5.3f)
            quadTo(15.4f, 6.5f, 14.3f, 8.5f)
            rectR(6f, 8.5f, 18f, 21f, 2f)
        }
        // One larger circulo, r 1.6 at (12,16.8), sits below three of r 0.85 at x 9.7, 12 and
        // 14.3, which are 12 − 2.3, 12 and 12 + 2.3.
        relleno {
            circulo(12f, 16.8f, 1.6f)
            circulo(9.7f, 14.2f, 0.85f)
            circulo(12f, 13.3f, 0.85f)
            circulo(14.3f, 14.2f, 0.85f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: mascotas
    // ---------------------------------------------------------------------
    val mascotas: ImageVector = icono("Mascotas") {
        trazo {
            // Cara de perro con orejas
            moveTo(7.2f, 10.2f); curveTo(8f, 7.6f, 16f, 7.6f, 16.8f, 10.2f)
            curveTo(17.4f, 13.4f, 17f, 16.6f, 14.8f, 18.4f)
            curveTo(13.2f, 19.6f, 10.8f, 19.6f, 9.2f, 18.4f)
            curveTo(7f, 16.6f, 6.6f, 13.4f, 7.2f, 10.2f).close()
            // Each ear is an open path. It starts at the face edge, at (7.3,10) or (16.7,10),
            // swings out to about x 4.1 or 19.9, and ends with a quadTo back on the face at
            // (7,15.7) or (17,15.7), with no close().
            moveTo(7.3f, 10f); curveTo(4.9f, 9.8f, 4.1f, 12.8f, 5.3f, 15.2f)
            quadTo(5.9f, 16.4f, 7f, 15.7f)
            moveTo(16.7f, 10f); curveTo(19.1f, 9.8f, 19.9f, 12.8f, 18.7f, 15.2f)
            quadTo(18.1f, 16.4f, 17f, 15.7f)
            // This short line at x 12 starts at 15.8, just above the bottom of the relleno circulo
            // at (12,15) with r 0.9, which reaches 15.9.
            moveTo(12f, 15.8f); lineTo(12f, 16.9f)
        }
        relleno {
            // The eyes sit at x 10 and 14, each 2 from the centre line, on y 12.4.
            circulo(10f, 12.4f, 0.7f)
            circulo(14f, 12.4f, 0.7f)
            circulo(12f, 15f, 0.9f)
        }
    }

    // ── LUBRICANTES Y SPARE PARTS ─────────────────────────────────────────────

    // ---------------------------------------------------------------------
    //   Composición: repuestos
    // ---------------------------------------------------------------------
    val repuestos: ImageVector = icono("Repuestos") {
        trazo {
            // Pistón con biela
            rectR(6.5f, 4.5f, 17.5f, 10.5f, 1f)
            moveTo(6.5f, 6.7f); lineTo(17.5f, 6.7f)
            moveTo(6.5f, 8.5f); lineTo(17.5f, 8.5f)
            moveTo(8f, 10.5f); lineTo(8f, 13f)
            moveTo(16f, 10.5f); lineTo(16f, 13f)
            // The pin circulo at (12,12.9) with r 1.1 and the crank circulo at (15.4,19.5) with r
            // 1.7 are the two ends that the thicker rod below connects.
            circulo(12f, 12.9f, 1.1f)
            circulo(15.4f, 19.5f, 1.7f)
        }
        // Biela con trazo más grueso
        trazo(2.4f) {
            // This segment is split out so it can use weight 2.4f. It starts at (12.6,13.9), about
            // 1.17 from the pin centre and just past its 1.1 radius. It ends at (14.8,18.2), about
            // 1.43 from the crank centre and inside its 1.7 radius.
            moveTo(12.6f, 13.9f); lineTo(14.8f, 18.2f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: llantas
    // ---------------------------------------------------------------------
    val llantas: ImageVector = icono("Llantas") {
        trazo {
            // Llanta con rin y 5 tuercas
            circulo(12f, 12f, 8.4f)
            circulo(12f, 12f, 4.7f)
        }
        relleno {
            // The five nut dots sit about 2.7 from (12,12). (12,9.3) is exactly 2.7 away, and
            // (14.6,11.1) is √(2.6² + 0.9²) ≈ 2.75, so the dots form a pentagon inside the 4.7
            // circle. Moving one dot breaks that spacing unless its distance stays about 2.7.
            circulo(12f, 9.3f, 0.6f)
            circulo(14.6f, 11.1f, 0.6f)
            circulo(13.6f, 14.2f, 0.6f)
            circulo(10.4f, 14.2f, 0.6f)
            circulo(9.4f, 11.1f, 0.6f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: lubricantes
    // ---------------------------------------------------------------------
    val lubricantes: ImageVector = icono("Lubricantes") {
        trazo {
            // Aceitera con pico
            moveTo(4.5f, 19.6f); lineTo(4.5f, 16f)
            quadTo(4.5f, 13.2f, 8.5f, 13.2f)
            quadTo(12.5f, 13.2f, 12.5f, 16f)
            lineTo(12.5f, 19.6f).close()
            // The neck rectR runs from y 10.6 to 13.2, so its bottom edge sits at the same height
            // as the top of the body's arch at (8.5,13.2).
            rectR(6.9f, 10.6f, 10.1f, 13.2f, 0.5f)
            // The spout is a single straight segment that starts inside the neck, at (10.5,12.6),
            // and rises to (19.2,5.4).
            moveTo(10.5f, 12.6f); lineTo(19.2f, 5.4f)
        }
        relleno {
            // The drop sits 0.7 right of and 3.2 below the spout tip at (19.2,5.4).
            circulo(19.9f, 8.6f, 0.8f)
        }
    }

    // ── ELECTRÓNICA ───────────────────────────────────────────────────────────

    // ---------------------------------------------------------------------
    //   Composición: celulares
    // ---------------------------------------------------------------------
    val celulares: ImageVector = icono("Celulares") {
        trazo {
            // The phone is 9 by 17 with corner radius 2. The speaker line from 10.5 to 13.5 is
            // centred on x 12 and sits 2.5 below the top edge.
            rectR(7.5f, 3.5f, 16.5f, 20.5f, 2f)
            moveTo(10.5f, 6f); lineTo(13.5f, 6f)
        }
        relleno {
            // The button dot at (12,17.9) sits 2.6 above the bottom edge, 20.5, on the same centre
            // line as the speaker.
            circulo(12f, 17.9f, 0.8f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: computo
    // ---------------------------------------------------------------------
    val computo: ImageVector = icono("Computo") {
        trazo {
            // Portátil con base
            rectR(6f, 5.5f, 18f, 14.5f, 1f)
            moveTo(6f, 14.5f); lineTo(4.2f, 17.4f)
            quadTo(3.7f, 18.3f, 4.8f, 18.3f); lineTo(19.2f, 18.3f)
            quadTo(20.3f, 18.3f, 19.8f, 17.4f); lineTo(18f, 14.5f)
            // The pad line from 10.6 to 13.4 is centred on x 12 at y 16.6, inside the base.
            moveTo(10.6f, 16.6f); lineTo(13.4f, 16.6f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: electronica
    // ---------------------------------------------------------------------
    val electronica: ImageVector = icono("Electronica") {
        trazo {
            // Chip electrónico con patitas
            rectR(8f, 8f, 16f, 16f, 1f)
            rectR(10.7f, 10.7f, 13.3f, 13.3f, 0.4f)
            moveTo(9.9f, 8f); lineTo(9.9f, 5.6f)
            moveTo(12f, 8f); lineTo(12f, 5.6f)
            moveTo(14.1f, 8f); lineTo(14.1f, 5.6f)
            moveTo(9.9f, 16f); lineTo(9.9f, 18.4f)
            moveTo(12f, 16f); lineTo(12f, 18.4f)
            moveTo(14.1f, 16f); lineTo(14.1f, 18.4f)
            moveTo(8f, 9.9f); lineTo(5.6f, 9.9f)
            moveTo(8f, 12f); lineTo(5.6f, 12f)
            moveTo(8f, 14.1f); lineTo(5.6f, 14.1f)
            moveTo(16f, 9.9f); lineTo(18.4f, 9.9f)
            moveTo(16f, 12f); lineTo(18.4f, 12f)
            moveTo(16f, 14.1f); lineTo(18.4f, 14.1f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: audioVideo
    // ---------------------------------------------------------------------
    val audioVideo: ImageVector = icono("AudioVideo") {
        trazo {
            // Parlante con ondas
            rectR(5f, 4.5f, 14.5f, 19.5f, 1.5f)
            circulo(9.75f, 8.3f, 1.2f)
            circulo(9.75f, 14.6f, 2.9f)
            // Both waves are quadTo arcs mirrored about y 12. The inner one runs from 10.2 to 13.8
            // (±1.8) with control x 18.6, and the outer one from 8.3 to 15.7 (±3.7) with control x
            // 21.6.
            moveTo(17f, 10.2f); quadTo(18.6f, 12f, 17f, 13.8f)
            moveTo(19f, 8.3f); quadTo(21.6f, 12f, 19f, 15.7f)
        }
        relleno {
            circulo(9.75f, 14.6f, 0.6f)
        }
    }

    /**
     * This calls the public hogarCocina() function defined further down; Kotlin allows a property
     * and a function to share a name. The same pattern holds for jarabe through jabonLavar, and
     * each call of such a function runs icono again instead of returning the stored property.
     */
    val hogarCocina = hogarCocina()

    // ── FORMAS FARMACÉUTICAS ──────────────────────────────────────────────────

    val jarabe = jarabe()

    val capsulas = capsulas()

    val tabletas = tabletas()

    val cremaGel = cremaGel()

    val gotas = gotas()

    val inyectables = inyectables()

    val suspension = suspension()

    val suero = suero()

    val curitas = curitas()

    val termometro = termometro()

    // ── BEBIDAS Y GOLOSINAS ───────────────────────────────────────────────────

    val gaseosas = gaseosas()

    val aguaPura = aguaPura()

    val jugos = jugos()

    // ============================================================
    // CATEGORIA 1: Bebidas
    // ============================================================

    val energizantes = icono { energizantesIcono() }

    /**
     * energizantes through poporopos pass icono a lambda that calls a private ImageVector.Builder
     * extension, so icono's lambda must have an ImageVector.Builder receiver. Each extension then
     * wraps PathBuilder extension bodies in trazo and, where needed, relleno.
     */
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

    /**
     * A function further down is also named poporopos and draws only one circulo. This property,
     * read without parentheses, holds the poporoposIcono drawing instead.
     */
    val poporopos: ImageVector = icono { poporoposIcono() }

// ── GRANOS BÁSICOS ────────────────────────────────────────────────────────

    val arroz = arroz()

    val frijol = frijol()

    val azucar = azucar()

    val harina = harina()

    val pastas = pastas()

// ── CONDIMENTOS Y SAZONADOR ───────────────────────────────────────────────

    val salsas = salsas()

    val condimentos = condimentos()

    val cafeInstantaneo = cafeInstantaneo()

    val cereales = cereales()

    val avena = avena()

// ── DESAYUNO ──────────────────────────────────────────────────────────────

    val mermelada = mermelada()

    val refrescoPolvo = refrescoPolvo()

    val atol = atol()

// ── COMÚNES ───────────────────────────────────────────────────────────────

    val huevos = huevos()

    val detergentePolvo = detergentePolvo()

    val jabonLavar: ImageVector = jabonLavar()

    /**
     * cloro through gasCilindro name each icon in lowercase with underscores, matching its
     * catalogue id. Each passes the builder explicitly as this to a plain function that receives
     * it as b, so the helper calls inside are written b.trazo, b.rectR and so on.
     */
    val cloro: ImageVector = icono("cloro") { cloroIcono(this) }

    val escoba: ImageVector = icono("escoba") { escobaIcono(this) }

    val esponja: ImageVector = icono("esponja") { esponjaIcono(this) }

    val bolsasBasura: ImageVector = icono("bolsas_basura") { bolsasBasuraIcono(this) }

    val shampoo: ImageVector = icono("shampoo") { shampooIcono(this) }

    val pastaDental: ImageVector = icono("pasta_dental") { pastaDentalIcono(this) }

    val toallasSanitarias: ImageVector = icono("toallas_sanitarias") { toallasSanitariasIcono(this) }

    val panales: ImageVector = icono("panales") { panalesIcono(this) }

    val desodorante: ImageVector = icono("desodorante") { desodoranteIcono(this) }

    val rasuradora: ImageVector = icono("rasuradora") { rasuradoraIcono(this) }

    val pilas: ImageVector = icono("pilas") { pilasIcono(this) }

    val recargas: ImageVector = icono("recargas") { recargasIcono(this) }

    val candelas: ImageVector = icono("candelas") { candelasIcono(this) }

    val fosforos: ImageVector = icono("fosforos") { fosforosIcono(this) }

    val cigarros: ImageVector = icono("cigarros") { cigarrosIcono(this) }

    val gasCilindro: ImageVector = icono("gas_cilindro") { gasCilindroIcono(this) }

    // Catalogue lists, assigned in the object's init block.
    internal val departamentos: List<IconoCatalogoItem>

    /**
     * These five lists are declared with no initializer, so Kotlin requires the init block to
     * assign each exactly once. Being internal, they can be read anywhere in the module but not
     * from outside it.
     */
    internal val categoriasFarmacia: List<IconoCatalogoItem>

    internal val categoriasBebidasAbarrotes: List<IconoCatalogoItem>

    internal val categoriasDespensa: List<IconoCatalogoItem>

    internal val categoriasLimpiezaVarios: List<IconoCatalogoItem>

    // Arma las listas del catálogo: id, nombre visible, icono y palabras clave de búsqueda.
    init {
        departamentos = listOf(
            IconoCatalogoItem("medicamentos", "Medicamentos", medicamentos, listOf("salud", "medicina", "farmacia", "pastillas", "botica")),
            IconoCatalogoItem("cuidado_personal", "Cuidado personal", cuidadoPersonal, listOf("higiene", "belleza", "aseo", "jabon", "salud")),
            IconoCatalogoItem("vitaminas", "Vitaminas", vitaminas, listOf("salud", "medicina", "suplemento", "frasco", "energia")),
            IconoCatalogoItem("bebidas", "Bebidas", bebidas, listOf("bebida", "liquido", "refresco", "botella", "sed")),
            IconoCatalogoItem("granos_basicos", "Granos b\u00e1sicos", granosBasicos, listOf("comida", "maiz", "costal", "despensa", "cosecha")),
            IconoCatalogoItem("enlatados", "Enlatados", enlatados, listOf("comida", "lata", "envase", "conserva", "despensa")),
            IconoCatalogoItem("snacks", "Snacks", snacks, listOf("comida", "boquitas", "antojo", "bolsa", "frituras")),
            IconoCatalogoItem("lacteos", "L\u00e1cteos", lacteos, listOf("lacteo", "leche", "queso", "vaca", "comida")),
            IconoCatalogoItem("limpieza_hogar", "Limpieza", limpiezaHogar, listOf("aseo", "detergente", "jabon", "higiene", "trapeador")),
            IconoCatalogoItem("res", "Res", res, listOf("carne", "vaca", "ganado", "bistec", "comida")),
            IconoCatalogoItem("cerdo", "Cerdo", cerdo, listOf("carne", "marrano", "coche", "chicharron", "comida")),
            IconoCatalogoItem("pollo", "Pollo", pollo, listOf("carne", "ave", "gallina", "granja", "comida")),
            IconoCatalogoItem("embutidos", "Embutidos", embutidos, listOf("carne", "salchicha", "jamon", "chorizo", "comida")),
            IconoCatalogoItem("mariscos", "Pescados y mariscos", mariscos, listOf("carne", "mar", "camaron", "atun", "comida")),
            IconoCatalogoItem("pan", "Pan", pan, listOf("panaderia", "comida", "horno", "trigo", "frances")),
            IconoCatalogoItem("reposteria", "Reposter\u00eda", reposteria, listOf("pastel", "dulce", "postre", "horno", "panaderia")),
            IconoCatalogoItem("papeleria", "Papeler\u00eda", papeleria, listOf("papel", "utiles", "escritura", "cuaderno", "oficina")),
            IconoCatalogoItem("escolar", "Escolar", escolar, listOf("utiles", "escuela", "estudio", "mochila", "escritura")),
            IconoCatalogoItem("oficina", "Oficina", oficina, listOf("escritorio", "trabajo", "papeleria", "archivo", "negocio")),
            IconoCatalogoItem("ropa", "Ropa", ropa, listOf("vestimenta", "camisa", "prenda", "moda", "vestir")),
            IconoCatalogoItem("calzado", "Calzado", calzado, listOf("zapatos", "tenis", "botas", "pies", "moda")),
            IconoCatalogoItem("accesorios_moda", "Accesorios", accesoriosModa, listOf("bisuteria", "collar", "reloj", "lentes", "joyeria")),
            IconoCatalogoItem("herramientas", "Herramientas", herramientas, listOf("herramienta", "ferreteria", "martillo", "taller", "reparacion")),
            IconoCatalogoItem("electrico", "El\u00e9ctrico", electrico, listOf("electricidad", "cables", "energia", "foco", "ferreteria")),
            IconoCatalogoItem("plomeria", "Plomer\u00eda", plomeria, listOf("tuberia", "agua", "fontaneria", "llave", "ferreteria")),
            IconoCatalogoItem("construccion", "Construcci\u00f3n", construccion, listOf("obra", "cemento", "ladrillo", "ferreteria", "alba\u00f1il")),
            IconoCatalogoItem("pinturas", "Pinturas", pinturas, listOf("color", "brocha", "pared", "decoracion", "ferreteria")),
            IconoCatalogoItem("semillas", "Semillas", semillas, listOf("agro", "planta", "siembra", "cultivo", "campo")),
            IconoCatalogoItem("fertilizantes", "Fertilizantes", fertilizantes, listOf("agro", "abono", "planta", "cultivo", "tierra")),
            IconoCatalogoItem("agroquimicos", "Agroqu\u00edmicos", agroquimicos, listOf("agro", "fumigar", "plaga", "cultivo", "campo")),
            IconoCatalogoItem("alimento_animal", "Alimento animal", alimentoAnimal, listOf("concentrado", "mascota", "granja", "agro", "comida")),
            IconoCatalogoItem("mascotas", "Mascotas", mascotas, listOf("animal", "perro", "gato", "veterinaria", "hogar")),
            IconoCatalogoItem("repuestos", "Repuestos", repuestos, listOf("vehiculo", "taller", "mecanica", "pieza", "carro")),
            IconoCatalogoItem("llantas", "Llantas", llantas, listOf("vehiculo", "carro", "rueda", "hule", "transporte")),
            IconoCatalogoItem("lubricantes", "Lubricantes", lubricantes, listOf("aceite", "motor", "vehiculo", "taller", "liquido")),
            IconoCatalogoItem("celulares", "Celulares", celulares, listOf("telefono", "movil", "tecnologia", "electronica", "pantalla")),
            IconoCatalogoItem("computo", "C\u00f3mputo", computo, listOf("computadora", "laptop", "tecnologia", "electronica", "oficina")),
            IconoCatalogoItem("electronica", "Electr\u00f3nica", electronica, listOf("tecnologia", "aparatos", "circuito", "gadget", "audio")),
            IconoCatalogoItem("audio_video", "Audio y video", audioVideo, listOf("bocina", "television", "sonido", "musica", "electronica")),
            IconoCatalogoItem("hogar_cocina", "Cocina", hogarCocina, listOf("ollas", "sartenes", "utensilios", "casa", "electrodomesticos"))
        )

        // Ten pharmacy entries, from jarabe to termometro, in the order their vals are declared.
        categoriasFarmacia = listOf(
            IconoCatalogoItem("jarabe", "Jarabes", jarabe, listOf("medicina", "botella", "tos", "liquido", "salud")),
            IconoCatalogoItem("capsulas", "C\u00e1psulas", capsulas, listOf("medicina", "pastilla", "dosis", "farmacia", "salud")),
            IconoCatalogoItem("tabletas", "Tabletas", tabletas, listOf("medicina", "pastilla", "blister", "farmacia", "salud")),
            IconoCatalogoItem("crema_gel", "Cremas y geles", cremaGel, listOf("medicina", "piel", "pomada", "tubo", "salud")),
            IconoCatalogoItem("gotas", "Gotas", gotas, listOf("medicina", "gotero", "ojos", "liquido", "salud")),
            IconoCatalogoItem("inyectables", "Inyectables", inyectables, listOf("medicina", "jeringa", "aguja", "vacuna", "salud")),
            IconoCatalogoItem("suspension", "Suspensiones", suspension, listOf("medicina", "frasco", "pediatrico", "liquido", "salud")),
            IconoCatalogoItem("suero", "Sueros", suero, listOf("salud", "hidratacion", "rehidratante", "liquido", "medicina")),
            IconoCatalogoItem("curitas", "Curaciones", curitas, listOf("venda", "herida", "botiquin", "gasa", "salud")),
            IconoCatalogoItem("termometro", "Term\u00f3metros", termometro, listOf("salud", "fiebre", "temperatura", "medida", "medicina"))
        )

        // Thirteen entries: the three bottled drinks, the five CATEGORIA 1 drinks, then galletas,
        // golosinas, sopas_instantaneas, aceite_comestible and papel_higienico. The list therefore
        // does not follow the section banners on the vals.
        categoriasBebidasAbarrotes = listOf(
            IconoCatalogoItem("gaseosas", "Gaseosas", gaseosas, listOf("bebida", "refresco", "soda", "botella", "cola")),
            IconoCatalogoItem("agua_pura", "Agua pura", aguaPura, listOf("bebida", "botella", "hidratacion", "liquido", "garrafon")),
            IconoCatalogoItem("jugos", "Jugos", jugos, listOf("bebida", "fruta", "nectar", "caja", "liquido")),
            IconoCatalogoItem("energizantes", "Energizantes", energizantes, listOf("bebida", "lata", "energia", "cafeina", "deporte")),
            IconoCatalogoItem("cervezas", "Cervezas", cervezas, listOf("bebida", "alcohol", "lata", "botella", "bar")),
            IconoCatalogoItem("jumbos", "Jumbos", jumbos, listOf("bebida", "refresco", "litro", "botella", "familiar")),
            IconoCatalogoItem("vinos", "Vinos", vinos, listOf("bebida", "alcohol", "botella", "uva", "copa")),
            IconoCatalogoItem("licores", "Licores", licores, listOf("bebida", "alcohol", "ron", "aguardiente", "botella")),
            IconoCatalogoItem("galletas", "Galletas", galletas, listOf("dulce", "comida", "paquete", "merienda", "harina")),
            IconoCatalogoItem("golosinas", "Golosinas", golosinas, listOf("dulce", "caramelo", "azucar", "antojo", "ni\u00f1os")),
            IconoCatalogoItem("sopas_instantaneas", "Sopas instant\u00e1neas", sopasInstantaneas, listOf("comida", "vaso", "ramen", "fideos", "rapida")),
            IconoCatalogoItem("aceite_comestible", "Aceite comestible", aceiteComestible, listOf("cocina", "botella", "freir", "comida", "liquido")),
            IconoCatalogoItem("papel_higienico", "Papel higi\u00e9nico", papelHigienico, listOf("higiene", "rollo", "ba\u00f1o", "aseo", "hogar"))
        )

        // Twenty entries: the rest of CATEGORIA 2 from chocolates to poporopos, then the five
        // grains, five condiment entries, three breakfast entries and huevos.
        categoriasDespensa = listOf(
            IconoCatalogoItem("chocolates", "Chocolates", chocolates, listOf("dulce", "cacao", "golosina", "tableta", "antojo")),
            IconoCatalogoItem("chicles", "Chicles", chicles, listOf("dulce", "goma", "mascar", "menta", "golosina")),
            IconoCatalogoItem("paletas", "Paletas", paletas, listOf("dulce", "caramelo", "palito", "golosina", "ni\u00f1os")),
            IconoCatalogoItem("gomitas", "Gomitas", gomitas, listOf("dulce", "golosina", "azucar", "ositos", "antojo")),
            IconoCatalogoItem("papas_fritas", "Papas fritas", papasFritas, listOf("boquitas", "bolsa", "frituras", "comida", "antojo")),
            IconoCatalogoItem("poporopos", "Poporopos", poporopos, listOf("maiz", "palomitas", "boquitas", "cine", "bolsa")),
            IconoCatalogoItem("arroz", "Arroz", arroz, listOf("grano", "comida", "bolsa", "despensa", "cocina")),
            IconoCatalogoItem("frijol", "Frijol", frijol, listOf("grano", "comida", "despensa", "negro", "bolsa")),
            IconoCatalogoItem("azucar", "Az\u00facar", azucar, listOf("dulce", "endulzante", "ca\u00f1a", "cocina", "despensa")),
            IconoCatalogoItem("harina", "Harina", harina, listOf("trigo", "maiz", "polvo", "cocina", "panaderia")),
            IconoCatalogoItem("pastas", "Pastas", pastas, listOf("fideos", "espagueti", "comida", "cocina", "despensa")),
            IconoCatalogoItem("salsas", "Salsas", salsas, listOf("tomate", "ketchup", "aderezo", "botella", "cocina")),
            IconoCatalogoItem("condimentos", "Condimentos", condimentos, listOf("especias", "sazon", "sal", "cocina", "sabor")),
            IconoCatalogoItem("cafe_instantaneo", "Caf\u00e9 instant\u00e1neo", cafeInstantaneo, listOf("bebida", "taza", "frasco", "desayuno", "caliente")),
            IconoCatalogoItem("cereales", "Cereales", cereales, listOf("desayuno", "caja", "hojuelas", "comida", "leche")),
            IconoCatalogoItem("avena", "Avena", avena, listOf("cereal", "desayuno", "mosh", "grano", "comida")),
            IconoCatalogoItem("mermelada", "Mermelada", mermelada, listOf("dulce", "fruta", "frasco", "untar", "desayuno")),
            IconoCatalogoItem("refresco_polvo", "Refresco en polvo", refrescoPolvo, listOf("bebida", "sobre", "preparar", "jugo", "agua")),
            IconoCatalogoItem("atol", "Atol", atol, listOf("bebida", "maiz", "caliente", "taza", "tradicional")),
            IconoCatalogoItem("huevos", "Huevos", huevos, listOf("gallina", "carton", "desayuno", "granja", "comida"))
        )

        // Eighteen entries: detergente_polvo and jabon_lavar, then the sixteen icons built through
        // plain builder functions, cloro to gas_cilindro, in declaration order.
        categoriasLimpiezaVarios = listOf(
            IconoCatalogoItem("detergente_polvo", "Detergente", detergentePolvo, listOf("limpieza", "jabon", "lavar", "bolsa", "hogar")),
            IconoCatalogoItem("jabon_lavar", "Jab\u00f3n de lavar", jabonLavar, listOf("limpieza", "barra", "ropa", "aseo", "hogar")),
            IconoCatalogoItem("cloro", "Cloro", cloro, listOf("limpieza", "desinfectante", "blanqueador", "liquido", "hogar")),
            IconoCatalogoItem("escoba", "Escobas", escoba, listOf("limpieza", "barrer", "aseo", "hogar", "piso")),
            IconoCatalogoItem("esponja", "Esponjas", esponja, listOf("limpieza", "trastes", "lavar", "cocina", "aseo")),
            IconoCatalogoItem("bolsas_basura", "Bolsas de basura", bolsasBasura, listOf("limpieza", "desechos", "plastico", "hogar", "aseo")),
            IconoCatalogoItem("shampoo", "Shampoo", shampoo, listOf("higiene", "cabello", "pelo", "ba\u00f1o", "belleza")),
            IconoCatalogoItem("pasta_dental", "Cuidado dental", pastaDental, listOf("higiene", "dientes", "cepillo", "boca", "salud")),
            IconoCatalogoItem("toallas_sanitarias", "Toallas sanitarias", toallasSanitarias, listOf("higiene", "femenino", "mujer", "cuidado", "salud")),
            IconoCatalogoItem("panales", "Pa\u00f1ales", panales, listOf("bebe", "higiene", "ni\u00f1os", "desechable", "cuidado")),
            IconoCatalogoItem("desodorante", "Desodorantes", desodorante, listOf("higiene", "aroma", "axila", "belleza", "cuidado")),
            IconoCatalogoItem("rasuradora", "Rasuradoras", rasuradora, listOf("higiene", "afeitar", "barba", "navaja", "cuidado")),
            IconoCatalogoItem("pilas", "Pilas", pilas, listOf("baterias", "energia", "electronica", "control", "hogar")),
            IconoCatalogoItem("recargas", "Recargas", recargas, listOf("telefono", "saldo", "celular", "tiempo", "pago")),
            IconoCatalogoItem("candelas", "Candelas", candelas, listOf("velas", "cera", "luz", "fuego", "veladora")),
            IconoCatalogoItem("fosforos", "F\u00f3sforos", fosforos, listOf("cerillos", "fuego", "caja", "encender", "cocina")),
            IconoCatalogoItem("cigarros", "Cigarros", cigarros, listOf("tabaco", "fumar", "cajetilla", "humo", "encendedor")),
            IconoCatalogoItem("gas_cilindro", "Gas propano", gasCilindro, listOf("tambo", "cocina", "estufa", "combustible", "hogar"))
        )
    }

    // Estas piezas nombran el radio de rectR como radius.
    private fun PathBuilder.rectR(left: Float, top: Float, right: Float, bottom: Float, radius: Float): PathBuilder =
        rectR(left, top, right, bottom, r = radius)

    // =========================================================================
    // Farmacia, cuidado personal, abarrotes, lácteos, limpieza y carnes.
    // =========================================================================

    private fun ImageVector.Builder.medicamentosIcono() = trazo {
        rectR(8.5f, 3.5f, 15.5f, 7.5f, 0.8f)
        rectR(7f, 7.5f, 17f, 21f, 1.5f)
        moveTo(12f, 11.5f); lineTo(12f, 16.5f)
        moveTo(9.5f, 14f); lineTo(14.5f, 14f)
    }

    private fun ImageVector.Builder.cuidadoPersonalIcono() = trazo {
        rectR(4.5f, 11f, 19.5f, 19f, 3f)
        moveTo(8f, 15f); lineTo(16f, 15f)
        circulo(9f, 7f, 1.2f)
        circulo(13.5f, 5f, 1.7f)
        circulo(17.2f, 7.8f, 1.0f)
    }

    private fun ImageVector.Builder.vitaminasIcono() = trazo {
        rectR(9f, 4.5f, 15f, 8.5f, 0.8f)
        rectR(6.5f, 8.5f, 17.5f, 21f, 2f)
        moveTo(12.5f, 18f)
        curveTo(9f, 17.8f, 8.6f, 13.8f, 9.2f, 12.4f)
        curveTo(12.8f, 12.4f, 13.2f, 15.8f, 12.5f, 18f)
        close()
        moveTo(10.4f, 16.4f); lineTo(12.9f, 13.2f)
    }

    private fun ImageVector.Builder.bebidasIcono() = trazo {
        rectR(9.8f, 3f, 14.2f, 5f, 0.5f)
        moveTo(10.4f, 5f); lineTo(10.4f, 8.2f)
        curveTo(10.4f, 9.8f, 8.4f, 10.4f, 8.4f, 12.4f)
        lineTo(8.4f, 19.6f); quadTo(8.4f, 21f, 9.8f, 21f)
        lineTo(14.2f, 21f); quadTo(15.6f, 21f, 15.6f, 19.6f)
        lineTo(15.6f, 12.4f)
        curveTo(15.6f, 10.4f, 13.6f, 9.8f, 13.6f, 8.2f)
        lineTo(13.6f, 5f)
        moveTo(10.2f, 14f); lineTo(13.8f, 14f)
        moveTo(10.2f, 16.5f); lineTo(13.8f, 16.5f)
    }

    private fun ImageVector.Builder.granosBasicosIcono() {
        trazo {
            rectR(6.5f, 7f, 17.5f, 9.5f, 1f)
            moveTo(7f, 9.5f)
            curveTo(6.2f, 13f, 6.2f, 16.5f, 7f, 19.4f)
            quadTo(7.4f, 21f, 9.2f, 21f); lineTo(14.8f, 21f); quadTo(16.6f, 21f, 17f, 19.4f)
            curveTo(17.8f, 16.5f, 17.8f, 13f, 17f, 9.5f)
        }
        relleno {
            circulo(10f, 13.5f, 0.9f)
            circulo(14f, 13.5f, 0.9f)
            circulo(12f, 16.5f, 0.9f)
        }
    }

    private fun ImageVector.Builder.enlatadosIcono() = trazo {
        moveTo(7f, 6.5f)
        curveTo(7f, 4.9f, 17f, 4.9f, 17f, 6.5f)
        curveTo(17f, 8.1f, 7f, 8.1f, 7f, 6.5f)
        close()
        moveTo(7f, 6.5f); lineTo(7f, 19f)
        moveTo(17f, 6.5f); lineTo(17f, 19f)
        moveTo(7f, 19f)
        curveTo(7f, 20.6f, 17f, 20.6f, 17f, 19f)
        moveTo(7f, 11f); lineTo(17f, 11f)
        moveTo(7f, 15.5f); lineTo(17f, 15.5f)
    }

    private fun ImageVector.Builder.snacksIcono() = trazo {
        moveTo(7f, 6f); lineTo(9.5f, 4.6f); lineTo(12f, 6f); lineTo(14.5f, 4.6f); lineTo(17f, 6f)
        lineTo(17.6f, 19.4f); quadTo(17.7f, 21f, 16.2f, 21f); lineTo(7.8f, 21f)
        quadTo(6.3f, 21f, 6.4f, 19.4f); close()
        circulo(12f, 13.5f, 2.4f)
    }

    private fun ImageVector.Builder.lacteosIcono() = trazo {
        moveTo(6.5f, 9f); lineTo(9f, 4.5f); lineTo(15f, 4.5f); lineTo(17.5f, 9f); lineTo(17.5f, 20f)
        quadTo(17.5f, 21f, 16.5f, 21f); lineTo(7.5f, 21f)
        quadTo(6.5f, 21f, 6.5f, 20f); close()
        moveTo(6.5f, 9f); lineTo(17.5f, 9f)
        moveTo(12f, 12.5f)
        curveTo(13.7f, 15f, 13.6f, 17.4f, 12f, 17.4f)
        curveTo(10.4f, 17.4f, 10.3f, 15f, 12f, 12.5f)
        close()
    }

    private fun ImageVector.Builder.limpiezaHogarIcono() = trazo {
        rectR(9f, 4f, 14f, 7.2f, 0.8f)
        moveTo(14f, 4.9f); lineTo(17f, 4.9f); lineTo(17f, 6.3f); lineTo(14f, 6.3f)
        moveTo(9f, 7.2f)
        curveTo(7.8f, 7.6f, 7.6f, 9.4f, 8.8f, 10.2f)
        moveTo(11.2f, 7.2f); lineTo(11.2f, 10.5f); lineTo(8.2f, 12.2f)
        quadTo(7.2f, 12.8f, 7.2f, 14f); lineTo(7.2f, 19.6f); quadTo(7.2f, 21f, 8.6f, 21f)
        lineTo(15.4f, 21f); quadTo(16.8f, 21f, 16.8f, 19.6f)
        lineTo(16.8f, 14f)
        quadTo(16.8f, 12.8f, 15.8f, 12.2f); lineTo(12.8f, 10.5f); lineTo(12.8f, 7.2f)
    }

    private fun ImageVector.Builder.resIcono() {
        trazo {
            moveTo(8.5f, 9.5f)
            curveTo(8.5f, 7.5f, 15.5f, 7.5f, 15.5f, 9.5f)
            lineTo(15.8f, 13.8f); curveTo(15.8f, 17.4f, 14.1f, 19.6f, 12f, 19.6f)
            curveTo(9.9f, 19.6f, 8.2f, 17.4f, 8.2f, 13.8f)
            close()
            moveTo(8.6f, 8.4f)
            curveTo(6.4f, 8.2f, 5.2f, 6.6f, 5.4f, 4.6f)
            curveTo(7.6f, 4.8f, 8.8f, 6.2f, 8.9f, 8f)
            moveTo(15.4f, 8.4f)
            curveTo(17.6f, 8.2f, 18.8f, 6.6f, 18.6f, 4.6f)
            curveTo(16.4f, 4.8f, 15.2f, 6.2f, 15.1f, 8f)
        }
        relleno {
            circulo(10.6f, 16.6f, 0.6f)
            circulo(13.4f, 16.6f, 0.6f)
            circulo(10.2f, 11.4f, 0.6f)
            circulo(13.8f, 11.4f, 0.6f)
        }
    }

    private fun ImageVector.Builder.cerdoIcono() {
        trazo {
            circulo(12f, 12.8f, 6.2f)
            moveTo(7.6f, 8.6f)
            curveTo(6.4f, 7.4f, 6.2f, 5.8f, 6.8f, 4.6f)
            curveTo(8.4f, 5f, 9.6f, 6f, 10f, 7.2f)
            moveTo(16.4f, 8.6f)
            curveTo(17.6f, 7.4f, 17.8f, 5.8f, 17.2f, 4.6f)
            curveTo(15.6f, 5f, 14.4f, 6f, 14f, 7.2f)
            rectR(9.5f, 11.6f, 14.5f, 15f, 1.6f)
        }
        relleno {
            circulo(11f, 13.3f, 0.55f)
            circulo(13f, 13.3f, 0.55f)
            circulo(9.5f, 10f, 0.65f)
            circulo(14.5f, 10f, 0.65f)
        }
    }

    private fun ImageVector.Builder.polloIcono() = trazo {
        circulo(9.5f, 9f, 5.5f)
        moveTo(13.6f, 12.4f); lineTo(17.1f, 15.9f)
        moveTo(12.4f, 13.6f); lineTo(15.9f, 17.1f)
        circulo(18.4f, 16.4f, 1.3f)
        circulo(16.4f, 18.4f, 1.3f)
    }

    private fun ImageVector.Builder.embutidosIcono() = trazo {
        rectR(3.5f, 10f, 12f, 15.5f, 2.75f)
        rectR(12f, 10f, 20.5f, 15.5f, 2.75f)
        moveTo(6.5f, 11.6f); lineTo(7.6f, 13.9f)
        moveTo(15f, 11.6f); lineTo(16.1f, 13.9f)
    }

    // Pez: cuerpo, cola y agalla; el ojo es el relleno.
    private fun PathBuilder.mariscosTrazo() {
        // The body runs from the nose at (4,12) to the tail joint at (17.9,12) along the top and
        // back along the bottom. The upper and lower curves mirror about y 12 (7.8 and 16.2, 6.8
        // and 17.2, 9.6 and 14.4).
        moveTo(4f, 12f)
        curveTo(6.5f, 7.8f, 12f, 6.8f, 15.8f, 9.6f)
        curveTo(17.2f, 10.7f, 17.9f, 12f, 17.9f, 12f)
        curveTo(17.9f, 12f, 17.2f, 13.3f, 15.8f, 14.4f)
        curveTo(12f, 17.2f, 6.5f, 16.2f, 4f, 12f)
        close()

        // The tail starts on that same joint point, goes to (21,9), bows back through control
        // (20.5,12) to (21,15), and close() returns to the joint, so tail and body touch at one
        // point.
        moveTo(17.9f, 12f)
        lineTo(21f, 9f)
        quadTo(20.5f, 12f, 21f, 15f)
        close()

        // The gill is an open curve from (10,9.3) to (10,14.7) that bows right through controls at
        // x 11. Its ends lie just inside the body's top and bottom edges near x 10.
        moveTo(10f, 9.3f)
        curveTo(11f, 11f, 11f, 13f, 10f, 14.7f)
    }

    private fun PathBuilder.mariscosRelleno() {
        // The eye at (7.6,11) with r 0.7 sits between the nose at x 4 and the gill at x 10, one
        // unit above the centre line.
        circulo(cx = 7.6f, cy = 11f, r = 0.7f)
    }

    // Barra con cortes.
    private fun PathBuilder.panTrazo() {
        // The loaf is two cubics mirrored about y 13.5, with controls 3.7 above (9.8) and 3.7
        // below (17.2), joining at x 3.5 and 20.5. Each of the three cuts runs 1.4 right and 1.5
        // down, and the middle one starts 0.4 higher than the outer two.
        moveTo(3.5f, 13.5f)
        curveTo(5f, 9.8f, 19f, 9.8f, 20.5f, 13.5f)
        curveTo(19f, 17.2f, 5f, 17.2f, 3.5f, 13.5f)
        close()

        moveTo(8.3f, 11.4f)
        lineTo(9.7f, 12.9f)
        moveTo(11.3f, 11f)
        lineTo(12.7f, 12.5f)
        moveTo(14.3f, 11.4f)
        lineTo(15.7f, 12.9f)
    }

    // Pastel con crema ondulada y una vela; la llama es el relleno.
    private fun PathBuilder.reposteriaTrazo() {
        // The cake rectR spans x 5.5 to 18.5. The cream line starts on its left edge at y 15, and
        // four quadTo arcs step 3.25 across (to 8.75, 12, 15.25 and 18.5), each dipping through
        // control y 17.6, so the last one ends exactly on the right edge.
        rectR(5.5f, 12.5f, 18.5f, 21f, 1f)

        moveTo(5.5f, 15f)
        quadTo(7.1f, 17.6f, 8.75f, 15f)
        quadTo(10.4f, 17.6f, 12f, 15f)
        quadTo(13.6f, 17.6f, 15.25f, 15f)
        quadTo(16.9f, 17.6f, 18.5f, 15f)

        // The candle rises from the cake's top edge, 12.5, to 9.2.
        moveTo(12f, 12.5f)
        lineTo(12f, 9.2f)
    }

    private fun PathBuilder.reposteriaRelleno() {
        // The flame circulo at y 7.6 with r 0.9 reaches down to 8.5, leaving a 0.7 gap above the
        // candle top at 9.2.
        circulo(cx = 12f, cy = 7.6f, r = 0.9f)
    }

    // Lápiz diagonal con punta y goma.
    private fun PathBuilder.papeleriaTrazo() {
        // The pencil is one closed path. Its long sides run at 45°: from (4.2,16.6) to (13.9,6.9)
        // is 9.7 across and 9.7 up. Two quadTo calls round the eraser end, and close() returns
        // from the tip at (3.4,20.6) to the start.
        moveTo(4.2f, 16.6f)
        lineTo(13.9f, 6.9f)
        quadTo(14.6f, 6.2f, 15.3f, 6.9f)
        lineTo(17.1f, 8.7f)
        quadTo(17.8f, 9.4f, 17.1f, 10.1f)
        lineTo(7.4f, 19.8f)
        lineTo(3.4f, 20.6f)
        close()

        // The ferrule line steps (+2.1,+2.1), at right angles to the body direction (+9.7,−9.7).
        // That makes it parallel to the eraser end's straight side, which steps (+1.8,+1.8).
        moveTo(14.2f, 7.7f)
        lineTo(16.3f, 9.8f)
    }

    // Mochila con asa, solapa y bolsillo.
    private fun PathBuilder.escolarTrazo() {
        // The bag body is a 12-by-12 rectR with corner radius 3.
        rectR(6f, 8f, 18f, 20f, 3f)

        // The handle is a cubic from (10,8) to (14,8) with both controls at y 5.4. Its highest
        // point is 0.125·8 + 0.75·5.4 + 0.125·8 = 6.05.
        moveTo(10f, 8f)
        curveTo(10f, 5.4f, 14f, 5.4f, 14f, 8f)

        // The flap line at y 12 spans the full body width, and the pocket rectR below it runs from
        // 9 to 15, centred on x 12.
        moveTo(6f, 12f)
        lineTo(18f, 12f)

        rectR(9f, 14.5f, 15f, 19.2f, 1.5f)
    }

    // Carpeta con pestaña.
    private fun PathBuilder.oficinaTrazo() {
        // One closed path. Each corner is rounded by a quadTo with radius 1, and the tab slopes
        // from (9,6.5) down to (11,9), where the top edge continues right. close() joins (3.5,19)
        // back to the start at (3.5,7.5).
        moveTo(3.5f, 7.5f)
        quadTo(3.5f, 6.5f, 4.5f, 6.5f)
        lineTo(9f, 6.5f)
        lineTo(11f, 9f)
        lineTo(19.5f, 9f)
        quadTo(20.5f, 9f, 20.5f, 10f)
        lineTo(20.5f, 19f)
        quadTo(20.5f, 20f, 19.5f, 20f)
        lineTo(4.5f, 20f)
        quadTo(3.5f, 20f, 3.5f, 19f)
        close()
    }

    // Percha: gancho y cuerpo.
    private fun PathBuilder.ropaTrazo() {
        // The hook starts at the hanger's apex (12,7.4), rises to 6.8, and curls through two
        // cubics to end open at (14.1,7.7).
        moveTo(12f, 7.4f)
        lineTo(12f, 6.8f)
        curveTo(12f, 5.4f, 13.4f, 4.8f, 14.3f, 5.6f)
        curveTo(15f, 6.2f, 14.9f, 7.2f, 14.1f, 7.7f)

        // The body starts again at the apex and mirrors about x 12. The shoulders reach 20.4 and
        // 3.6 (12 ± 8.4) at y 13.7, the bottom bar lies on y 15.6, and close() returns to
        // (12,7.4).
        moveTo(12f, 7.4f)
        lineTo(20.4f, 13.7f)
        quadTo(21.4f, 14.5f, 20.8f, 15.2f)
        quadTo(20.4f, 15.6f, 19.5f, 15.6f)
        lineTo(4.5f, 15.6f)
        quadTo(3.6f, 15.6f, 3.2f, 15.2f)
        quadTo(2.6f, 14.5f, 3.6f, 13.7f)
        close()
    }

    // Zapatilla de perfil con suela y cordones.
    private fun PathBuilder.calzadoTrazo() {
        // The outline starts at the heel base (3.5,18.6), runs along the sole to the toe, climbs
        // over the instep to the heel top, and close() drops back down the heel at x 3.5.
        moveTo(3.5f, 18.6f)
        lineTo(20.4f, 18.6f)
        quadTo(21.5f, 18.6f, 21.3f, 17.2f)
        quadTo(21f, 15.4f, 18.4f, 14.8f)
        lineTo(12.4f, 13.4f)
        curveTo(10.4f, 13f, 9.8f, 11.4f, 9.4f, 10.2f)
        quadTo(9.1f, 9.4f, 8.3f, 9.7f)
        lineTo(4.9f, 10.8f)
        quadTo(3.5f, 11.3f, 3.5f, 13f)
        close()

        // The midsole line at y 16.2 runs from 3.6 to 21.1, just inside the outline's ends. The
        // two laces are separate short strokes, each about 1.9 across and 1.7 up.
        moveTo(3.6f, 16.2f)
        lineTo(21.1f, 16.2f)

        moveTo(11f, 13.1f)
        lineTo(12.9f, 11.4f)
        moveTo(13.4f, 13.7f)
        lineTo(15.2f, 12.1f)
    }

    // Bolso con asa (arco) y cierre (círculo relleno).
    private fun PathBuilder.accesoriosModaTrazo() {
        // The bag is a trapezoid mirrored about x 12, with top corners at 6.6 and 17.4 (±5.4) on y
        // 10.5 and bottom corners at 5.3 and 18.7 (±6.7) on y 20.6. The last quadTo already lands
        // on the start point, so close() adds no extra segment.
        moveTo(6.6f, 10.5f)
        lineTo(17.4f, 10.5f)
        quadTo(18.3f, 10.5f, 18.5f, 11.4f)
        lineTo(19.9f, 19.2f)
        quadTo(20.2f, 20.6f, 18.7f, 20.6f)
        lineTo(5.3f, 20.6f)
        quadTo(3.8f, 20.6f, 4.1f, 19.2f)
        lineTo(5.5f, 11.4f)
        quadTo(5.7f, 10.5f, 6.6f, 10.5f)
        close()

        // The handle starts and ends on the bag's top edge at x 9 and 15 and arches through two
        // quadTo calls up to y 5.6.
        moveTo(9f, 10.5f)
        lineTo(9f, 8.6f)
        quadTo(9f, 5.6f, 12f, 5.6f)
        quadTo(15f, 5.6f, 15f, 8.6f)
        lineTo(15f, 10.5f)
    }

    private fun PathBuilder.accesoriosModaRelleno() {
        // The clasp dot sits on x 12, 3.1 below the bag's top edge at 10.5.
        circulo(cx = 12f, cy = 13.6f, r = 0.8f)
    }

    // Martillo: cabeza como rectángulo inclinado y mango.
    private fun PathBuilder.herramientasTrazo() {
        // The head is a rectangle turned 45°. Its sides step (+5,−5), (+2.1,+2.1) and (−5,+5), and
        // close() adds (−2.1,−2.1). Its centre is (8.25,6.85).
        moveTo(4.7f, 8.3f)
        lineTo(9.7f, 3.3f)
        lineTo(11.8f, 5.4f)
        lineTo(6.8f, 10.4f)
        close()
    }

    private fun PathBuilder.herramientasTrazoDetalle() {
        // The handle starts at (9.6,8.2), which is (1.35,1.35) from the head's centre, and runs at
        // the same 45° to (18.8,17.4), so it lies on the head's short axis. It lives in its own
        // function so herramientas can give it weight 2.6f.
        moveTo(9.6f, 8.2f)
        lineTo(18.8f, 17.4f)
    }

    // Bombilla con casquillo y rayo interior.
    private fun PathBuilder.electricoTrazo() {
        // The bulb circulo with r 5.2 at (12,9.3) reaches down to y 14.5. The base sides start at
        // 14.4, 0.1 inside the circle, so the two overlap slightly instead of leaving a gap.
        circulo(cx = 12f, cy = 9.3f, r = 5.2f)

        // The base is an open U from x 10.3 to 13.7, with its bottom corners rounded by quadTo
        // (radius 1.2) into y 18.6. The band at 16.4 crosses it.
        moveTo(10.3f, 14.4f)
        lineTo(10.3f, 17.4f)
        quadTo(10.3f, 18.6f, 11.5f, 18.6f)
        lineTo(12.5f, 18.6f)
        quadTo(13.7f, 18.6f, 13.7f, 17.4f)
        lineTo(13.7f, 14.4f)

        moveTo(10.3f, 16.4f)
        lineTo(13.7f, 16.4f)

        // The bolt is one open zigzag: it goes down-left to (10.8,9.8), steps right 1.6, then goes
        // down-left again to (11.3,12.4), staying inside the bulb's radius.
        moveTo(12.7f, 6.6f)
        lineTo(10.8f, 9.8f)
        lineTo(12.4f, 9.8f)
        lineTo(11.3f, 12.4f)
    }

    // Grifo con manija y gota.
    private fun PathBuilder.plomeriaTrazo() {
        // The faucet body is two parallel open arcs. The outer one runs from (5,14) over y 6.6 to
        // (19,11.4), and the inner one, 3 units in, runs from (8,14) over y 9.6 to (16,11.4).
        moveTo(5f, 14f)
        lineTo(5f, 10f)
        quadTo(5f, 6.6f, 8.8f, 6.6f)
        lineTo(15.2f, 6.6f)
        quadTo(19f, 6.6f, 19f, 10f)
        lineTo(19f, 11.4f)

        moveTo(8f, 14f)
        lineTo(8f, 10.6f)
        quadTo(8f, 9.6f, 9f, 9.6f)
        lineTo(15f, 9.6f)
        quadTo(16f, 9.6f, 16f, 10.6f)
        lineTo(16f, 11.4f)

        // The spout mouth line at y 11.4 runs from 14.8 to 20.2, covering both arc ends at 16 and
        // 19. The base line at y 14 runs from 3.4 to 9.6, covering the other two ends at 5 and 8.
        moveTo(14.8f, 11.4f)
        lineTo(20.2f, 11.4f)

        moveTo(3.4f, 14f)
        lineTo(9.6f, 14f)

        // The stem at x 12 rises from the outer arc's top, 6.6, to 4.4, and the handle bar at 4.2
        // spans 12 ± 2.2, 0.2 above the stem.
        moveTo(12f, 6.6f)
        lineTo(12f, 4.4f)
        moveTo(9.8f, 4.2f)
        lineTo(14.2f, 4.2f)

        // The drop is mirrored about x 17.5, the middle of the spout mouth from 14.8 to 20.2, and
        // hangs 4.2 below it.
        moveTo(17.5f, 15.6f)
        curveTo(18.7f, 17.4f, 18.6f, 18.8f, 17.5f, 18.8f)
        curveTo(16.4f, 18.8f, 16.3f, 17.4f, 17.5f, 15.6f)
        close()
    }

    // Muro de ladrillos.
    private fun PathBuilder.construccionTrazo() {
        // The wall spans 4 to 20 by 9.5 to 18.5 and is split at y 14. The joints are staggered:
        // the top row splits at x 12 into two 8-wide bricks, and the bottom row splits at 8 and 16
        // into widths 4, 8 and 4.
        rectR(4f, 9.5f, 20f, 18.5f, 1f)
        moveTo(4f, 14f)
        lineTo(20f, 14f)
        moveTo(12f, 9.5f)
        lineTo(12f, 14f)
        moveTo(8f, 14f)
        lineTo(8f, 18.5f)
        moveTo(16f, 14f)
        lineTo(16f, 18.5f)
    }

    // Bote de pintura con asa y gota que escurre; la gota es el relleno.
    private fun PathBuilder.pinturasTrazo() {
        // The lid is an ellipse made of two cubics between (6,8) and (18,8), with controls 1.5
        // above and 1.5 below. Its top and bottom reach 8 ∓ 0.75·1.5, that is 6.875 and 9.125.
        moveTo(6f, 8f)
        curveTo(6f, 6.5f, 18f, 6.5f, 18f, 8f)
        curveTo(18f, 9.5f, 6f, 9.5f, 6f, 8f)
        close()
        // The sides drop from the lid's ends to y 19, and only the front half of the bottom
        // ellipse is drawn, dipping toward 20.5.
        moveTo(6f, 8f)
        lineTo(6f, 19f)
        moveTo(18f, 8f)
        lineTo(18f, 19f)
        moveTo(6f, 19f)
        curveTo(6f, 20.5f, 18f, 20.5f, 18f, 19f)

        // The handle arc runs from (6.4,7.2) to (17.6,7.2), and its controls at 4.2 lift its peak
        // to 7.2 − 0.75·3 = 4.95.
        moveTo(6.4f, 7.2f)
        curveTo(7f, 4.2f, 17f, 4.2f, 17.6f, 7.2f)

        // The drip runs down x 9.2 from 9.4 to 12.2. The relleno dot at (9.2,13) with r 0.9 spans
        // 12.1 to 13.9, overlapping the drip's end by 0.1.
        moveTo(9.2f, 9.4f)
        lineTo(9.2f, 12.2f)
    }

    private fun PathBuilder.pinturasRelleno() {
        circulo(cx = 9.2f, cy = 13f, r = 0.9f)
    }

    // ── Categorías: hogar ─────────────────────────────────────────────────

    fun hogarCocina(): ImageVector = icono("hogar_cocina") {
        trazo {
            // The worktop line spans 4 to 20, the body hangs from x 5.5 and 18.5 down to 19.5, and
            // the handles stick out 2.3 on each side at y 12.8.
            moveTo(4.0f, 10.0f)
            lineTo(20.0f, 10.0f)                                      // mesón
            moveTo(5.5f, 10.0f)
            lineTo(5.5f, 17.5f); quadTo(5.5f, 19.5f, 8.0f, 19.5f)
            lineTo(16.0f, 19.5f); quadTo(18.5f, 19.5f, 18.5f, 17.5f)
            lineTo(18.5f, 10.0f)                                      // cuerpo
            moveTo(5.5f, 12.8f)
            lineTo(3.2f, 12.8f); moveTo(18.5f, 12.8f)
            lineTo(20.8f, 12.8f)                                      // perillas
            moveTo(6.8f, 10.0f)
            curveTo(7.8f, 7.4f, 16.2f, 7.4f, 17.2f, 10.0f)            // tapa
        }
        // The lid cubic peaks at 0.25·10 + 0.75·7.4 = 8.05, and this knob, at 6.6 with r 0.9, ends
        // at 7.5, leaving a 0.55 gap above that peak.
        relleno { circulo(12.0f, 6.6f, 0.9f) }                        // botón
    }

    // ── Presentaciones: jarabe ────────────────────────────────────────────

    fun jarabe(): ImageVector = icono("jarabe") {
        trazo {
            // These calls pass radius by name, which picks the private rectR overload that
            // forwards it as r. The cap (8 to 12.6), the neck lines (8.6 and 12) and the bottle
            // (6.4 to 14.2) are all centred on x 10.3, which leaves the right side free for the
            // spoon.
            rectR(8.0f, 4.0f, 12.6f, 6.6f, radius = 0.6f)             // tapa
            moveTo(8.6f, 6.6f); lineTo(8.6f, 8.8f)
            moveTo(12.0f, 6.6f); lineTo(12.0f, 8.8f)                  // cuello dosificador
            rectR(6.4f, 8.8f, 14.2f, 21.0f, radius = 1.5f)            // botella
            moveTo(8.4f, 13.5f); lineTo(12.2f, 13.5f)
            moveTo(8.4f, 15.5f); lineTo(12.2f, 15.5f)                 // reflejos
            // Cuchara dosificadora
            moveTo(18.2f, 6.5f); lineTo(18.2f, 16.8f)
            // The spoon bowl is an ellipse of two cubics centred on the handle's x 18.2 (16.6 and
            // 19.8, ±1.6). Its top reaches 18.7 − 0.75·1.8 = 17.35, leaving 0.55 below the
            // handle's end at 16.8.
            moveTo(16.6f, 18.7f)
            curveTo(16.6f, 16.9f, 19.8f, 16.9f, 19.8f, 18.7f)
            curveTo(19.8f, 20.5f, 16.6f, 20.5f, 16.6f, 18.7f)
            close()
        }
    }

    // ── Presentaciones: cápsulas ──────────────────────────────────────────

    fun capsulas(): ImageVector = icono("capsulas") {
        trazo {
            // The case is 13 wide and holds four circulo calls of r 1.5 on a 2×2 grid at 9.5 and
            // 14.5, which are 12 ∓ 2.5, so the grid is centred.
            rectR(5.5f, 5.5f, 18.5f, 18.5f, radius = 1.5f)            // estuche 2×2
            circulo(9.5f, 9.5f, 1.5f)
            circulo(14.5f, 9.5f, 1.5f)
            circulo(9.5f, 14.5f, 1.5f)
            circulo(14.5f, 14.5f, 1.5f)
        }
    }

    fun tabletas(): ImageVector = icono("tabletas") {
        trazo {
            // Tableta redonda con corte
            circulo(9.0f, 9.5f, 4.3f)
            // The score line at x 9 runs from 5.2 to 13.8, which is 9.5 ∓ 4.3, exactly the
            // circle's vertical diameter.
            moveTo(9.0f, 5.2f); lineTo(9.0f, 13.8f)                   // línea de corte
            // Segunda tableta con corte horizontal
            circulo(15.8f, 15.5f, 3.6f)
            // Here 12.2 to 19.4 is 15.8 ∓ 3.6, the second circle's horizontal diameter. The two
            // centres are about 9.07 apart, more than 4.3 + 3.6, so the tablets do not overlap.
            moveTo(12.2f, 15.5f); lineTo(19.4f, 15.5f)
        }
    }

    fun cremaGel(): ImageVector = icono("crema_gel") {
        trazo {
            rectR(10.4f, 3.5f, 13.6f, 5.8f, radius = 0.4f)            // tapa
            // The tube outline is open. It leaves the cap's bottom at (10.6,5.8), flares through
            // the shoulders, runs down to y 20.4 with quadTo corners, and climbs back to
            // (13.4,5.8), with the cap's bottom edge between those two ends.
            moveTo(10.6f, 5.8f); lineTo(10.6f, 7.8f)
            lineTo(8.0f, 10.5f)
            quadTo(7.4f, 11.2f, 7.3f, 12.1f)
            lineTo(6.6f, 19.3f)
            quadTo(6.5f, 20.4f, 7.6f, 20.4f)
            lineTo(16.4f, 20.4f)
            quadTo(17.5f, 20.4f, 17.4f, 19.3f)
            lineTo(16.7f, 12.1f)
            quadTo(16.6f, 11.2f, 16.0f, 10.5f)
            lineTo(13.4f, 7.8f); lineTo(13.4f, 5.8f)
            // The three crimp lines sit 2.6 apart at 9.4, 12 and 14.6 and stop at 20.2, 0.2 above
            // the tube's bottom edge.
            moveTo(9.4f, 18.6f); lineTo(9.4f, 20.2f)
            moveTo(12.0f, 18.6f); lineTo(12.0f, 20.2f)
            moveTo(14.6f, 18.6f); lineTo(14.6f, 20.2f)
        }
    }

    fun gotas(): ImageVector = icono("gotas") {
        trazo {
            // The bulb circulo at (12,5.6) with r 2 reaches down to 7.6, so the collar line at y
            // 7.4 crosses it just above its lowest point.
            circulo(12.0f, 5.6f, 2.0f)                                // gotero
            moveTo(10.6f, 7.4f); lineTo(13.4f, 7.4f)
            // The tube sides at x 10.9 and 13.1 run down and narrow through quadTo calls to the
            // tip at (12,17.6); the path stays open at the collar.
            moveTo(10.9f, 7.4f); lineTo(10.9f, 13.8f)
            quadTo(10.9f, 14.6f, 11.3f, 15.6f); lineTo(12.0f, 17.6f)
            lineTo(12.7f, 15.6f)
            quadTo(13.1f, 14.6f, 13.1f, 13.8f)
            lineTo(13.1f, 7.4f)
        }
        relleno {
            // The drop starts 1.2 below the tip and mirrors about x 12 (13.1 and 10.9, 13.0 and
            // 11.0); close() seals it for the relleno part.
            moveTo(12.0f, 18.8f)
            curveTo(13.1f, 20.3f, 13.0f, 21.4f, 12.0f, 21.4f)
            curveTo(11.0f, 21.4f, 10.9f, 20.3f, 12.0f, 18.8f)
            close()
        }
    }

    fun inyectables(): ImageVector = icono("inyectables") {
        trazo {
            // Barril de la jeringa
            moveTo(6.9f, 14.5f)
            lineTo(13.3f, 8.1f); lineTo(15.9f, 10.7f); lineTo(9.5f, 17.1f)
            close()
            // The plunger rod continues the barrel's long axis down and left, and the crossbar at
            // its end runs across it at right angles. The needle leaves the far short side at
            // (15.3,8.7).
            moveTo(7.5f, 16.5f); lineTo(5.6f, 18.4f)
            moveTo(4.5f, 17.5f); lineTo(6.5f, 19.5f)                  // émbolo
            moveTo(15.3f, 8.7f); lineTo(18.6f, 5.4f)                  // aguja
            // Each graduation mark steps (+1.3,+1.3), parallel to the barrel's short sides, and
            // the two marks are offset along the long axis.
            moveTo(10.4f, 11.9f); lineTo(11.7f, 13.2f)
            moveTo(12.1f, 10.2f); lineTo(13.4f, 11.5f)                // graduaciones
        }
    }

    fun suspension(): ImageVector = icono("suspension") {
        trazo {
            // Tapa rosca
            rectR(8.8f, 4.5f, 13.2f, 8.0f, radius = 0.6f)
            // Cuerpo
            rectR(7.0f, 8.0f, 15.0f, 21.0f, radius = 1.5f)
            // The cap (8.8 to 13.2) and the body (7 to 15) are both centred on x 11. The label
            // line at y 13 runs the full body width.
            moveTo(7.0f, 13.0f); lineTo(15.0f, 13.0f)                 // etiqueta
            // Vaso dosificador
            moveTo(17.0f, 16.5f); lineTo(20.5f, 16.5f)
            // The cup is a closed trapezoid, 3.5 wide at the top (17 to 20.5) and 2.5 at the
            // bottom (17.5 to 20), and it stands on y 21 like the bottle.
            lineTo(20.0f, 21.0f); lineTo(17.5f, 21.0f)
            close()
        }
    }

    fun suero(): ImageVector = icono("suero") {
        trazo {
            // The bag spans 7.5 to 16.5, centred on 12, where the hook circulo and the outlet also
            // sit. The outlet is a single cubic from the bag's bottom (12,16.5) to (14.4,20.6),
            // with controls that bend it into an S.
            rectR(7.5f, 4.5f, 16.5f, 16.5f, radius = 1.5f)            // bolsa
            circulo(12.0f, 6.6f, 0.9f)                                // gancho
            moveTo(7.5f, 10.0f); lineTo(16.5f, 10.0f)
            moveTo(12.0f, 16.5f)
            curveTo(12.0f, 18.6f, 14.4f, 18.2f, 14.4f, 20.6f)          // salida
        }
    }

    // ── Curitas ───────────────────────────────────────────────────────────

    fun curitas(): ImageVector = icono("curitas") {
        trazo {
            // The band is 5 tall with radius 2.5, half its height, so its ends are fully round.
            // The pad (9.7 to 14.3) and the two dots at 6.5 and 17.5 (12 ∓ 5.5) are all centred on
            // x 12.
            rectR(3.5f, 9.5f, 20.5f, 14.5f, radius = 2.5f)            // banda
            rectR(9.7f, 10.3f, 14.3f, 13.7f, radius = 0.6f)           // parche
        }
        relleno {
            circulo(6.5f, 12.0f, 0.5f)                                // puntos
            circulo(17.5f, 12.0f, 0.5f)
        }
    }

    // ── Equipos ───────────────────────────────────────────────────────────

    fun termometro(): ImageVector = icono("termometro") {
        trazo {
            // The stem is open. It runs up x 10.7, rounds over the top with two quadTo calls of
            // radius 1.3 (half its 2.6 width), and comes down x 13.3, with both ends stopping at y
            // 15.6. The bulb circulo at y 18 with r 2.4 has its top at that same 15.6.
            moveTo(10.7f, 15.6f)
            lineTo(10.7f, 4.6f)
            quadTo(10.7f, 3.2f, 12.0f, 3.2f)
            quadTo(13.3f, 3.2f, 13.3f, 4.6f)
            lineTo(13.3f, 15.6f)
            circulo(12.0f, 18.0f, 2.4f)
            // The column runs up the centre line from 9 to the bulb top at 15.6. The three tick
            // marks stand 2.5 apart on the right side, each 1.5 long.
            moveTo(12.0f, 9.0f); lineTo(12.0f, 15.6f)                 // mercurio
            moveTo(13.3f, 6.5f); lineTo(14.8f, 6.5f)
            moveTo(13.3f, 9.0f); lineTo(14.8f, 9.0f)
            moveTo(13.3f, 11.5f); lineTo(14.8f, 11.5f)                // graduaciones
        }
        // The relleno circle shares the bulb's centre (12,18) and is less than half its radius
        // (1.1 against 2.4).
        relleno { circulo(12.0f, 18.0f, 1.1f) }
    }

    // ── Categorías: bebidas ───────────────────────────────────────────────

    fun gaseosas(): ImageVector = icono("gaseosas") {
        trazo {
            // The cap and the contour are both centred on x 12. The contour mirrors in pairs (8.6
            // and 15.4, 8.2 and 15.8, 9.4 and 14.6) and narrows to a waist at y 14 between 9.4 and
            // 14.6. The path stays open at the top, between 10.8 and 13.2, under the cap.
            rectR(10.3f, 3.0f, 13.7f, 4.8f, radius = 0.4f)            // tapa chapa
            moveTo(10.8f, 4.8f)
            curveTo(8.6f, 6.4f, 8.2f, 9.0f, 8.2f, 10.4f)
            curveTo(8.2f, 11.8f, 9.4f, 12.6f, 9.4f, 14.0f)
            curveTo(9.4f, 15.4f, 8.2f, 16.0f, 8.2f, 17.6f)
            lineTo(8.2f, 19.4f); quadTo(8.2f, 21.0f, 9.8f, 21.0f)
            lineTo(14.2f, 21.0f); quadTo(15.8f, 21.0f, 15.8f, 19.4f)
            lineTo(15.8f, 17.6f)
            curveTo(15.8f, 16.0f, 14.6f, 15.4f, 14.6f, 14.0f)
            curveTo(14.6f, 12.6f, 15.8f, 11.8f, 15.8f, 10.4f)
            curveTo(15.8f, 9.0f, 15.4f, 6.4f, 13.2f, 4.8f)
            moveTo(10.0f, 13.2f); lineTo(14.0f, 13.2f)                // etiqueta
        }
    }

    fun aguaPura(): ImageVector = icono("agua_pura") {
        trazo {
            // The mouthpiece (10 to 14) and the bottle path are mirrored about x 12. The body
            // widens through quadTo shoulders to 6.4 and 17.6 and stays open at the top between
            // 10.2 and 13.8.
            rectR(10.0f, 3.2f, 14.0f, 5.4f, radius = 0.5f)            // boquilla
            moveTo(10.2f, 5.4f); lineTo(10.2f, 6.2f)
            quadTo(6.4f, 7.4f, 6.4f, 11.0f)
            lineTo(6.4f, 18.0f); quadTo(6.4f, 21.0f, 9.4f, 21.0f)
            lineTo(14.6f, 21.0f); quadTo(17.6f, 21.0f, 17.6f, 18.0f)
            lineTo(17.6f, 11.0f); quadTo(17.6f, 7.4f, 13.8f, 6.2f)
            lineTo(13.8f, 5.4f)
            // Ondas del agua
            moveTo(7.2f, 12.6f)
            // The wave is three chained cubics from x 7.2 to 16.8 around y 12.6. The first two
            // each span 3.6 with controls 0.8 off the line, and the last spans 2.4 with a
            // shallower 0.5 offset.
            curveTo(8.4f, 11.8f, 9.6f, 11.8f, 10.8f, 12.6f)
            curveTo(12.0f, 13.4f, 13.2f, 13.4f, 14.4f, 12.6f)
            curveTo(15.2f, 12.1f, 16.2f, 12.1f, 16.8f, 12.6f)
        }
    }

    fun jugos(): ImageVector = icono("jugos") {
        trazo {
            // The gable top is open, running from (6.5,8) up to the ridge at 4.5 and down to
            // (15.5,8). Those two ends are the top corners of the box rectR that follows. The
            // straw starts 0.5 in from the box's right edge.
            moveTo(6.5f, 8.0f); lineTo(8.5f, 4.5f); lineTo(13.5f, 4.5f)
            lineTo(15.5f, 8.0f)                                       // tetrabrik
            rectR(6.5f, 8.0f, 15.5f, 21.0f, radius = 1.0f)
            moveTo(15.0f, 7.9f); lineTo(18.2f, 4.0f)                  // pitillo
            circulo(11.0f, 14.5f, 2.2f)                               // fruta
        }
    }

    fun energizantes(): ImageVector = icono("energizantes") {
        trazo {
            rectR(9.0f, 4.5f, 15.0f, 20.5f, radius = 1.2f)            // lata
            moveTo(9.0f, 7.0f); lineTo(15.0f, 7.0f)
            moveTo(13.0f, 10.0f); lineTo(10.8f, 13.6f); lineTo(12.4f, 13.6f)
            lineTo(11.1f, 16.8f)                                      // rayo
        }
    }

    private fun ImageVector.Builder.energizantesIcono() {
        trazo { energizantesTrazo() }
    }

    /** Energizantes: lata con un rayo. */
    private fun PathBuilder.energizantesTrazo() {
        // The can is 6 wide and 16 tall, with a rim line at y 7. The bolt runs from (13,10) down
        // to (10.8,13.6), steps right to 12.4 and finishes at (11.1,16.8).
        rectR(9.0f, 4.5f, 15.0f, 20.5f, 1.2f)
        moveTo(9.0f, 7.0f); lineTo(15.0f, 7.0f)
        moveTo(13.0f, 10.0f); lineTo(10.8f, 13.6f); lineTo(12.4f, 13.6f)
        lineTo(11.1f, 16.8f)
    }

    private fun ImageVector.Builder.cervezasIcono() {
        // As in the other two-part icons, relleno follows trazo, so the bubbles are added after
        // the outline.
        trazo { cervezasTrazo() }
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

    // ─────────────────────────────────────────────────────────────
    // CATEGORIA 1 · Bebidas
    // ─────────────────────────────────────────────────────────────

    /** Cervezas: contorno rectangular redondeado con una línea bajo el borde superior. */
    private fun PathBuilder.cervezasTrazo() {
        // Cuerpo con esquinas redondeadas
        rectR(7.5f, 5.5f, 16.5f, 20.5f, 1.4f)
        // Línea horizontal bajo el borde superior
        moveTo(7.5f, 8f)
        // This line spans exactly 7.5 to 16.5, the body's full width, 2.5 below its top edge at
        // 5.5.
        lineTo(16.5f, 8f)
    }

    /** Burbujas de la cerveza. */
    private fun PathBuilder.cervezasRelleno() {
        // The first bubble, at y 6.9, sits in the band between the top edge (5.5) and the rim line
        // (8). The other two sit lower in the body, at x 10 and 13.8.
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
        // The neck lines at x 11.2 and 12.8 start on the cap's bottom edge, 5.6. The body path
        // starts and ends on their lower ends at 7.2, so neck and shoulders meet without being one
        // path.
        lineTo(11.2f, 7.2f)
        moveTo(12.8f, 5.6f)
        lineTo(12.8f, 7.2f)
        // Hombros y cuerpo
        moveTo(11.2f, 7.2f)
        // The body mirrors about x 12 (8.4 and 15.6, 7.2 and 16.8), and each corner is a quadTo
        // that rounds it by 1.2 at the shoulders or 1.6 at the base.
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
        // Mirrored about x 12: the neck ends at 10.2 and 13.8 are 12 ∓ 1.8, and the body sides at
        // 7 and 17 are 12 ∓ 5. The shoulders round out with quadTo from y 6 down to 10.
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
        // The two label lines sit 3 apart at y 12 and 15 and span the full body width from 7 to
        // 17.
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
        // The bottle is centred on x 9.3 (body 6.8 to 11.8, neck 8.4 to 10.2). The mouth line
        // joins the two neck tops, then the outline starts again at (8.4,3.6) and ends on
        // (10.2,3.6).
        lineTo(10.2f, 3.6f)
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
        // The bowl spans 14.6 to 20.4, centred on 17.5. Its closed shape dips to y 13.4, where the
        // stem starts.
        lineTo(20.4f, 8f)
        curveTo(20.4f, 11.6f, 19.2f, 13.4f, 17.5f, 13.4f)
        curveTo(15.8f, 13.4f, 14.6f, 11.6f, 14.6f, 8f)
        close()
        // Nivel del vino
        moveTo(15f, 10f)
        // The wine level line is set 0.4 inside each side of the bowl, at y 10.
        lineTo(20f, 10f)
        // Tallo y base
        moveTo(17.5f, 13.4f)
        lineTo(17.5f, 17.5f)
        // The base spans 17.5 ∓ 2.2 at y 17.8, 0.3 below the end of the stem.
        moveTo(15.3f, 17.8f)
        lineTo(19.7f, 17.8f)
    }

    // ─────────────────────────────────────────────────────────────
    // CATEGORIA 2 · Snacks, dulces y otros productos
    // ─────────────────────────────────────────────────────────────

    /** Galleta con una mordida; las chispas van en el relleno. */
    private fun PathBuilder.galletasTrazo() {
        moveTo(15.8f, 7.7f)
        // PathBuilder.arcTo takes the two radii, a rotation, a large-arc flag, a sweep flag and
        // the end point. The first arc, radius 6.2 with the large-arc flag true, goes the long way
        // round from (15.8,7.7) to (17.6,10.6). The second arc, radius 2.2 with both flags false,
        // cuts back to the start. The two points are √(1.8² + 2.9²) ≈ 3.41 apart, less than the
        // 4.4 diameter, so the small radius fits between them.
        arcTo(6.2f, 6.2f, 0f, true, false, 17.6f, 10.6f)
        arcTo(2.2f, 2.2f, 0f, false, false, 15.8f, 7.7f)
    }

    private fun PathBuilder.galletasRelleno() {
        // The chips are spread inside the 6.2 radius, away from the bite at the upper right.
        circulo(9.5f, 10.5f, 0.75f)
        circulo(13f, 13.8f, 0.75f)
        circulo(9.8f, 15f, 0.75f)
        circulo(13.4f, 9.6f, 0.7f)
    }

    /** Golosinas: caramelo redondo envuelto en papel con puntas. */
    private fun PathBuilder.golosinasTrazo() {
        // The candy circulo at (12,12) with r 3.4 spans 8.6 to 15.4. The wrapper tails start and
        // end 0.1 inside it (8.7 and 15.3) at y 11 and 13, and they mirror about x 12 out to 5.2
        // and 18.8.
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
        // The cup sides start 0.6 inside the rim, at 7 and 17, and taper to 8.2 and 15.8. The
        // bottom corners are quadTo curves, and the path stays open under the rim.
        lineTo(8.2f, 20f)
        quadTo(8.3f, 21f, 9.4f, 21f)
        lineTo(14.6f, 21f)
        quadTo(15.7f, 21f, 15.8f, 20f)
        lineTo(17f, 9f)
        // Línea ondulada sobre el vaso
        moveTo(9f, 13f)
        // The wave is two quadTo arcs of 3 each, from 9 to 15, with controls 1.4 below and then
        // 1.4 above y 13.
        quadTo(10.5f, 14.4f, 12f, 13f)
        quadTo(13.5f, 11.6f, 15f, 13f)
        // Vapor en zigzag
        moveTo(10.2f, 5.4f)
        // The two steam wisps sit 3.6 apart, each a single cubic from 5.4 up to 2.6 that wiggles
        // 0.6 to either side.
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
        // The neck lines at x 11 and 13 run from the cap's bottom, 4.8, to 7. The body starts at
        // (11,7) and ends at (13,7), is left open, and mirrors about x 12 (8.6 and 15.4, 8 and
        // 16).
        lineTo(11f, 7f)
        moveTo(13f, 4.8f)
        lineTo(13f, 7f)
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
        // The drop's tip is at (12,11.8) and its bottom at 14.9. Its controls mirror about x 12
        // (13.2 and 10.8, 13.1 and 10.9), and close() seals it.
        moveTo(12f, 11.8f)
        curveTo(13.2f, 13.6f, 13.1f, 14.9f, 12f, 14.9f)
        curveTo(10.9f, 14.9f, 10.8f, 13.6f, 12f, 11.8f)
        close()
    }

    /** Papel higiénico: rollo de frente, el papel asoma a la derecha. */
    private fun PathBuilder.papelHigienicoTrazo() {
        // Rollo de frente (anillo exterior y tubo)
        circulo(10.8f, 11f, 6.2f)
        // Both circulo calls share the centre (10.8,11). Since 10.8 + 6.2 = 17, the vertical line
        // at x 17 starts on the outer circle's right edge.
        circulo(10.8f, 11f, 1.8f)
        // Papel que asoma a la derecha
        moveTo(17f, 11f)
        lineTo(17f, 19.9f)
        // The line drops to 19.9 and then turns left to 13. The repeated moveTo starts a new
        // subpath at the same point, so the corner is two separate segments.
        moveTo(17f, 19.9f)
        lineTo(13f, 19.9f)
    }

    /** Chocolates: tableta rectangular con divisiones. */
    private fun PathBuilder.chocolatesTrazo() {
        // The bar is 14 wide and 10 tall. x 9.7 and 14.3 are close to its thirds (5 + 14/3 ≈ 9.67
        // and ≈ 14.33), and y 12 is its middle, which gives a 3-by-2 grid.
        rectR(5f, 7f, 19f, 17f, 1f)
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
        // The piece (8.7 to 12.3, above y 9) and the pack (6.5 to 14.5, from y 9) share the x
        // centre 10.5 and the edge at y 9. The line at y 12 marks the pack's flap.
        moveTo(6.5f, 12f)
        lineTo(14.5f, 12f)
    }

    /** Paleta: caramelo redondo con espiral y palo. */
    private fun PathBuilder.paletasTrazo() {
        // The candy circulo at (12,8.5) with r 4.5 ends at y 13, which is where the stick starts.
        circulo(12f, 8.5f, 4.5f)
        // Espiral
        moveTo(9.4f, 8.5f)
        // The spiral is three cubics whose widths shrink from 5.2 to 4 to 2.8. They alternate
        // above and below y 8.5 and stay inside the 4.5 radius.
        curveTo(9.4f, 6.2f, 14.6f, 6.2f, 14.6f, 8.5f)
        curveTo(14.6f, 10.4f, 10.6f, 10.4f, 10.6f, 8.5f)
        curveTo(10.6f, 7.2f, 13.4f, 7.2f, 13.4f, 8.5f)
        // Palo
        moveTo(12f, 13f)
        lineTo(12f, 20.5f)
    }

    /** Gomitas: osito con orejas, cabeza y cuerpo redondeado. */
    private fun PathBuilder.gomitasTrazo() {
        // The ears sit at 12 ∓ 1.9. The head circle at y 8.2 with r 2.6 reaches 10.8, overlapping
        // the body's top at 10.6 by 0.2. The body's corner radius of 3 is close to half of its 7.6
        // width.
        circulo(10.1f, 6.1f, 0.9f)
        circulo(13.9f, 6.1f, 0.9f)
        circulo(12f, 8.2f, 2.6f)
        rectR(8.2f, 10.6f, 15.8f, 19f, 3f)
    }

    private fun ImageVector.Builder.galletasIcono() {
        // trazo comes first and relleno second, so the chips are added after the cookie outline.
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

    private fun ImageVector.Builder.poporoposIcono() {
        trazo { poporoposTrazo() }
    }

    /** Papas fritas: tres papas asomando sobre un recipiente. */
    private fun PathBuilder.papasFritasTrazo() {
        // Papas asomando
        circulo(9.5f, 8.5f, 2f)
        // The circle bottoms land at 10.5, 9.7 and 10.8. The first touches the rim at 10.5
        // exactly, and the third crosses it by 0.3.
        circulo(12.5f, 7.5f, 2.2f)
        circulo(15f, 9f, 1.8f)
        // Recipiente
        moveTo(6.5f, 10.5f)
        // The container is a closed trapezoid, 11 wide at the rim and 10 at the base, with quadTo
        // corners rounding the bottom.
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
        // The outer grains at 9 and 15 mirror about x 12, and the middle one is bigger (r 2) and
        // sits higher at 6.8.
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
        // The stripes lean inward by 0.4 over the height, following the container's taper, in
        // which each side moves 0.9 inward from 10.5 to 20.
        lineTo(10.8f, 20.9f)
        moveTo(13.6f, 10.5f)
        lineTo(13.2f, 20.9f)
    }

    // ---------- Poporopos ----------
    /** Bolita esponjosa. */
    fun poporopos(): ImageVector = icono {
        trazo {
            circulo(12f, 12f, 6f)
        }
    }

    // ---------- Arroz ----------
    fun arroz(): ImageVector = icono {
        // arroz, frijol and azucar open with the same bag, a 12-by-14 rectR from 6 to 18 with a
        // band line at y 9.5. Each copy is separate, so a change to one bag does not reach the
        // others.
        trazo {
            rectR(6f, 6.5f, 18f, 20.5f, 1.5f)
            moveTo(6f, 9.5f)
            lineTo(18f, 9.5f)
        }
        // Granos con trazo más delgado
        trazo(2.2f) {
            // These three 1.4-long dashes, at x 10, 14 and 12, follow roughly the same layout as
            // the dots that frijol draws in its relleno part.
            moveTo(10f, 12.8f)
            lineTo(10f, 14.2f)
            moveTo(14f, 12.8f)
            lineTo(14f, 14.2f)
            moveTo(12f, 15.6f)
            lineTo(12f, 17f)
        }
    }

    // ---------- Frijol ----------
    fun frijol(): ImageVector = icono {
        trazo {
            rectR(6f, 6.5f, 18f, 20.5f, 1.5f)
            moveTo(6f, 9.5f)
            lineTo(18f, 9.5f)
        }
        relleno {
            // Three dots of r 1.1 form a triangle, two at y 13.5 spaced 4 apart and one centred
            // below at 16.6.
            circulo(10f, 13.5f, 1.1f)
            circulo(14f, 13.5f, 1.1f)
            circulo(12f, 16.6f, 1.1f)
        }
    }

    // ---------- Azúcar ----------
    fun azucar(): ImageVector = icono {
        trazo {
            rectR(6f, 6.5f, 18f, 20.5f, 1.5f)
            moveTo(6f, 9.5f)
            lineTo(18f, 9.5f)
            // The eight-point star is centred on (12,14.5). Its vertical tips are at 14.5 ∓ 3.1
            // and its horizontal tips at 12 ∓ 3.2, with inner corners 0.9 from the centre on each
            // axis. close() returns to the top tip.
            moveTo(12f, 11.4f)
            lineTo(12.9f, 13.6f)
            lineTo(15.2f, 14.5f)
            lineTo(12.9f, 15.4f)
            lineTo(12f, 17.6f)
            lineTo(11.1f, 15.4f)
            lineTo(8.8f, 14.5f)
            lineTo(11.1f, 13.6f)
            close()
        }
    }

    // ---------- Harina ----------
    fun harina(): ImageVector = icono {
        trazo {
            // The bag is 10 by 13, with a band line at y 11.
            rectR(7f, 8f, 17f, 21f, 1f)
            moveTo(7f, 11f)
            lineTo(17f, 11f)
            // The wheat stalk at x 12 runs from 13.5 to 19. Two V pairs branch from it at y 15 and
            // 16.8, each arm 1.2 across and 1.2 up. Each arm starts with its own moveTo, so the
            // arms stay separate strokes.
            moveTo(12f, 13.5f)
            lineTo(12f, 19f)
            moveTo(12f, 15f)
            lineTo(10.8f, 13.8f)
            moveTo(12f, 15f)
            lineTo(13.2f, 13.8f)
            moveTo(12f, 16.8f)
            lineTo(10.8f, 15.6f)
            moveTo(12f, 16.8f)
            lineTo(13.2f, 15.6f)
        }
    }

    // ---------- Pastas ----------
    fun pastas(): ImageVector = icono {
        trazo {
            // The box spans 8 to 16. The three strands at x 10, 12 and 14 run from 5 to 19, 1.5
            // inside the box ends, and two bands at 10.5 and 14 cross them.
            rectR(8f, 3.5f, 16f, 20.5f, 1f)
            moveTo(10f, 5f)
            lineTo(10f, 19f)
            moveTo(12f, 5f)
            lineTo(12f, 19f)
            moveTo(14f, 5f)
            lineTo(14f, 19f)
            moveTo(8f, 10.5f)
            lineTo(16f, 10.5f)
            moveTo(8f, 14f)
            lineTo(16f, 14f)
        }
    }

    // ---------- Salsas ----------
    fun salsas(): ImageVector = icono {
        trazo {
            // The nozzle is an open trapezoid from (11.3,4.8) up to the tip at y 3.2 and down to
            // (12.7,4.8), resting on the cap rectR's top edge. The body below starts at 10.2 and
            // ends at 13.8 on the cap's bottom, 6.4, mirrored about x 12, and the label circulo at
            // (12,14) sits on that axis.
            moveTo(11.3f, 4.8f)
            lineTo(11.5f, 3.2f)
            lineTo(12.5f, 3.2f)
            lineTo(12.7f, 4.8f)
            rectR(10.6f, 4.8f, 13.4f, 6.4f, 0.3f)
            moveTo(10.2f, 6.4f)
            curveTo(9f, 7.6f, 8.6f, 9f, 8.6f, 10.6f)
            lineTo(8.6f, 19.2f)
            quadTo(8.6f, 20.8f, 10.2f, 20.8f)
            lineTo(13.8f, 20.8f)
            quadTo(15.4f, 20.8f, 15.4f, 19.2f)
            lineTo(15.4f, 10.6f)
            curveTo(15.4f, 9f, 15f, 7.6f, 13.8f, 6.4f)
            circulo(12f, 14f, 2.2f)
        }
    }

    // ---------- Condimentos ----------
    fun condimentos(): ImageVector = icono {
        trazo {
            // The box has a lid line at y 9, 3 below its top edge.
            rectR(6.5f, 6f, 17.5f, 19f, 1f)
            moveTo(6.5f, 9f)
            lineTo(17.5f, 9f)
            // The chili starts at (11.2,12.2), swings down to (13,17.2), returns to (12.2,12.2),
            // and close() adds the 1-unit top edge. The stem starts at that same point and curves
            // up to (13.4,10.8).
            moveTo(11.2f, 12.2f)
            curveTo(10f, 14.6f, 11f, 16.8f, 13f, 17.2f)
            curveTo(13.8f, 15.2f, 13.2f, 13f, 12.2f, 12.2f)
            close()
            moveTo(12.2f, 12.2f)
            quadTo(12.4f, 11f, 13.4f, 10.8f)
        }
    }

    // ---------- Café instantáneo ----------
    fun cafeInstantaneo(): ImageVector = icono {
        trazo {
            // The lid's bottom, 7.5, is the jar's top, and the lid is 1 narrower than the jar on
            // each side.
            rectR(8f, 4.5f, 16f, 7.5f, 0.8f)
            rectR(7f, 7.5f, 17f, 21f, 2f)
            circulo(12f, 14.2f, 2f)
            // The bean circulo at (12,14.2) with r 2 spans 12.2 to 16.2. The groove runs from 12.4
            // to 16, 0.2 inside those limits, and bows left to x 11.2.
            moveTo(12f, 12.4f)
            curveTo(11.2f, 13.4f, 11.2f, 15f, 12f, 16f)
        }
    }

    // ---------- Cereales ----------
    fun cereales(): ImageVector = icono {
        trazo {
            // The bowl is a closed shape from (8.5,13) to (15.5,13) whose curves meet at its
            // lowest point, (12,17.2). The relleno flakes sit above its rim, at y 10.8 and 8.8.
            rectR(5.5f, 4.5f, 18.5f, 20.5f, 1f)
            moveTo(8.5f, 13f)
            lineTo(15.5f, 13f)
            curveTo(15.5f, 15.8f, 14f, 17.2f, 12f, 17.2f)
            curveTo(10f, 17.2f, 8.5f, 15.8f, 8.5f, 13f)
            close()
        }
        relleno {
            circulo(10.5f, 10.8f, 0.6f)
            circulo(13.5f, 10.8f, 0.6f)
            circulo(12f, 8.8f, 0.6f)
        }
    }

    // ---------- Avena ----------
    fun avena(): ImageVector = icono {
        trazo {
            // This bowl is wider than the cereales one (5.5 to 18.5) and reaches 19.5. The middle
            // steam wisp starts 0.6 higher than the outer two and rises to 7.
            moveTo(5.5f, 13f)
            lineTo(18.5f, 13f)
            curveTo(18.5f, 17f, 16f, 19.5f, 12f, 19.5f)
            curveTo(8f, 19.5f, 5.5f, 17f, 5.5f, 13f)
            close()
            moveTo(9.8f, 10.4f)
            curveTo(9.2f, 9.3f, 10.4f, 8.7f, 9.8f, 7.6f)
            moveTo(12f, 9.8f)
            curveTo(11.4f, 8.7f, 12.6f, 8.1f, 12f, 7f)
            moveTo(14.2f, 10.4f)
            curveTo(13.6f, 9.3f, 14.8f, 8.7f, 14.2f, 7.6f)
        }
    }

    // ---------- Mermelada ----------
    fun mermelada(): ImageVector = icono {
        trazo {
            // The lid (7.5 to 16.5) sits on the jar's top at y 8, 0.5 inside each of the jar's
            // sides, 7 and 17.
            rectR(7.5f, 5f, 16.5f, 8f, 0.8f)
            rectR(7f, 8f, 17f, 20.5f, 2f)
            circulo(11f, 15f, 1.9f)
            circulo(13.6f, 16f, 1.5f)
            // The two stems curve from the tops of the fruit circles, (11,13.1) and (13.6,14.5),
            // and meet at (13,11.4).
            moveTo(11f, 13.1f)
            quadTo(11.6f, 11.6f, 13f, 11.4f)
            moveTo(13.6f, 14.5f)
            quadTo(13.4f, 12.6f, 13f, 11.4f)
        }
    }

    // ---------- Refresco en polvo ----------
    fun refrescoPolvo(): ImageVector = icono {
        trazo {
            rectR(6.5f, 5.5f, 17.5f, 18.5f, 1f)
            // The corner line runs from (15,5.5) to (17.5,8), cutting across the packet's
            // top-right corner at 45°.
            moveTo(15f, 5.5f)
            lineTo(17.5f, 8f)
            circulo(12f, 12.8f, 2.6f)
            // The circulo at (12,12.8) has r 2.6. The vertical spoke 10.2 to 15.4 (12.8 ∓ 2.6) and
            // the horizontal spoke 9.4 to 14.6 (12 ∓ 2.6) are exact diameters. The diagonals step
            // ±1.8, about 2.6/√2 ≈ 1.84, so they also end near the circle.
            moveTo(12f, 10.2f)
            lineTo(12f, 15.4f)
            moveTo(9.4f, 12.8f)
            lineTo(14.6f, 12.8f)
            moveTo(10.2f, 11f)
            lineTo(13.8f, 14.6f)
            moveTo(13.8f, 11f)
            lineTo(10.2f, 14.6f)
        }
    }

    // ---------- Atol ----------
    fun atol(): ImageVector = icono {
        trazo {
            rectR(6.5f, 9.5f, 15.5f, 20.5f, 1.5f)
            // The handle is a cubic from (15.5,12) to (15.5,17.4) with both controls at x 18.6.
            // Its farthest point is 15.5 + 0.75·3.1 ≈ 17.83.
            moveTo(15.5f, 12f)
            curveTo(18.6f, 12f, 18.6f, 17.4f, 15.5f, 17.4f)
            // The two steam wisps sit 3 apart above the cup's top at 9.5, rising from 7 to 4.2.
            moveTo(9.5f, 7f)
            curveTo(8.9f, 5.9f, 10.1f, 5.3f, 9.5f, 4.2f)
            moveTo(12.5f, 7f)
            curveTo(11.9f, 5.9f, 13.1f, 5.3f, 12.5f, 4.2f)
        }
    }

    // ---------- Huevos ----------
    fun huevos(): ImageVector = icono {
        trazo {
            // Each arcTo spans 4 units (6 to 10, 10 to 14, 14 to 18) with x radius 2, exactly half
            // the chord, so each is a half-ellipse of height 2.6. The moveTo before each arc
            // repeats the current point and starts a new subpath.
            moveTo(6f, 13.8f)
            arcTo(2f, 2.6f, 0f, false, true, 10f, 13.8f)
            moveTo(10f, 13.8f)
            arcTo(2f, 2.6f, 0f, false, true, 14f, 13.8f)
            moveTo(14f, 13.8f)
            arcTo(2f, 2.6f, 0f, false, true, 18f, 13.8f)
            // The carton's top edge lies on y 13.8, the same line as the arcs' ends, and extends 2
            // beyond the outer eggs on each side.
            rectR(4f, 13.8f, 20f, 18.8f, 1f)
        }
    }

    // ---------- Detergente en polvo ----------
    fun detergentePolvo(): ImageVector = icono {
        trazo {
            // The box spans 5 to 19 by 6 to 20 with its centre at (12,13), where the circulo with
            // r 3.4 sits.
            rectR(5f, 6f, 19f, 20f, 1.2f)
            circulo(12f, 13f, 3.4f)
            // Each of the four ticks is 1.4 long and ends on the circle's edge. Above, it runs
            // from 8.2 to 9.6, the circle's top (13 − 3.4); the others mirror it below (16.4 to
            // 17.8), to the left (7.2 to 8.6) and to the right (15.4 to 16.8).
            moveTo(12f, 8.2f)
            lineTo(12f, 9.6f)
            moveTo(12f, 16.4f)
            lineTo(12f, 17.8f)
            moveTo(7.2f, 13f)
            lineTo(8.6f, 13f)
            moveTo(15.4f, 13f)
            lineTo(16.8f, 13f)
        }
    }

    // ---------- Jabón para lavar ----------
    fun jabonLavar(): ImageVector = icono {
        trazo {
            // The inner rectR is inset by 2 on the left, top, right and bottom of the bar, and
            // uses half the outer corner radius (0.6 against 1.2).
            rectR(4.5f, 9f, 19.5f, 17.5f, 1.2f)
            rectR(6.5f, 11f, 17.5f, 15.5f, 0.6f)
            // The two bubbles sit above the bar's top at 9, with the smaller one higher and
            // further right.
            circulo(16f, 6.8f, 1f)
            circulo(18.4f, 5.6f, 0.7f)
        }
    }

    // Trazo: botella de cloro con tapa.
    private fun cloroTrazo(b: PathBuilder) {
        // PathBuilder's commands return the builder, so these calls chain. The bottle starts at
        // the cap's bottom (10,6.2), steps in to the shoulders, and mirrors about x 12 (7.6 and
        // 16.4, 6.6 and 17.4) to end at (14,6.2), open under the cap.
        b.rectR(9.8f, 3.8f, 14.2f, 6.2f, 0.5f)
        b.moveTo(10f, 6.2f).lineTo(10f, 7.4f)
            .lineTo(7.6f, 9.2f)
            .quadTo(6.6f, 9.9f, 6.6f, 11.1f)
            .lineTo(6.6f, 19.4f).quadTo(6.6f, 21f, 8.2f, 21f)
            .lineTo(15.8f, 21f).quadTo(17.4f, 21f, 17.4f, 19.4f)
            .lineTo(17.4f, 11.1f).quadTo(17.4f, 9.9f, 16.4f, 9.2f)
            .lineTo(14f, 7.4f).lineTo(14f, 6.2f)
    }

    private fun cloroRelleno(b: PathBuilder) {
        // The drop's tip is at (12,11.6) and its bottom at 15.2. Its controls mirror about x 12
        // (13.4 and 10.6, 13.3 and 10.7), and close() seals it.
        b.moveTo(12f, 11.6f).curveTo(13.4f, 13.7f, 13.3f, 15.2f, 12f, 15.2f)
            .curveTo(10.7f, 15.2f, 10.6f, 13.7f, 12f, 11.6f).close()
    }

    private fun cloroIcono(b: ImageVector.Builder) {
        // cloroTrazo receives this inside the lambda as its b, which shows that trazo's and
        // relleno's lambdas run with a PathBuilder receiver.
        b.trazo { cloroTrazo(this) }
        b.relleno { cloroRelleno(this) }
    }

    // Trazo: escoba con mango y cerdas.
    private fun escobaTrazo(b: PathBuilder) {
        // The handle runs down x 12 from 3 to 12, meeting the middle of the brush's top edge,
        // which spans 9.2 to 14.8.
        b.moveTo(12f, 3f).lineTo(12f, 12f)
        // The brush is a closed trapezoid that widens from 5.6 at the top to 8.8 at y 19.6.
        b.moveTo(9.2f, 12f).lineTo(14.8f, 12f)
            .lineTo(16.4f, 19.6f).lineTo(7.6f, 19.6f).close()
        // The band at y 15 runs from 8.6 to 15.4. At that height the left slant from (9.2,12) to
        // (7.6,19.6) is at x 9.2 − 1.6·3/7.6 ≈ 8.57, so the band's ends sit on both slanted sides.
        b.moveTo(8.6f, 15f).lineTo(15.4f, 15f)
        // The three bristle lines fan out from the band, the outer two leaning 0.4 outward and the
        // middle one straight.
        b.moveTo(10.4f, 15f).lineTo(10f, 19.6f)
        b.moveTo(12f, 15f).lineTo(12f, 19.6f)
        b.moveTo(13.6f, 15f).lineTo(14f, 19.6f)
    }

    private fun escobaIcono(b: ImageVector.Builder) {
        b.trazo { escobaTrazo(this) }
    }

    // Trazo: esponja rectangular con burbujas sobre ella.
    private fun esponjaTrazo(b: PathBuilder) {
        // The sponge is 15 by 8.5 with radius 2. The bubble circulo at (15,7.5) with r 1.2 ends at
        // 8.7, 1.3 above the sponge's top edge at 10.
        b.rectR(4.5f, 10f, 19.5f, 18.5f, 2f)
        b.circulo(15f, 7.5f, 1.2f)
        b.circulo(17.8f, 6f, 0.9f)
    }

    private fun esponjaRelleno(b: PathBuilder) {
        // The pores are all inside the sponge's bounds (4.5 to 19.5 by 10 to 18.5), and the one at
        // (8,16) is smaller than the rest.
        b.circulo(9f, 13f, 0.6f); b.circulo(13f, 15.5f, 0.6f)
        b.circulo(15.5f, 12.5f, 0.6f); b.circulo(8f, 16f, 0.5f)
    }

    private fun esponjaIcono(b: ImageVector.Builder) {
        b.trazo { esponjaTrazo(this) }
        b.relleno { esponjaRelleno(this) }
    }

    // Trazo: bolsa de basura anudada.
    private fun bolsasBasuraTrazo(b: PathBuilder) {
        // The bag body is closed and mirrors about x 12 (7 and 17, 5.5 and 18.5, 6 and 18). It
        // runs from its top at (12,8.5) down to the base at 21.
        b.moveTo(12f, 8.5f)
            .curveTo(7f, 9.5f, 5.5f, 14f, 6f, 17f)
            .quadTo(6.5f, 21f, 12f, 21f)
            .quadTo(17.5f, 21f, 18f, 17f)
            .curveTo(18.5f, 14f, 17f, 9.5f, 12f, 8.5f).close()
        // The knot is open. It runs from (10.6,8.4) up to ears at (11,4.6) and (13,4.6), dips to
        // (12,6.4) between them, and ends at (13.4,8.4), mirrored about x 12.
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
        // The cap spans 9.6 to 14.4. The body leaves its bottom at 9.8 and 14.2, widens to 8.2 and
        // 15.8, and stays open under the cap.
        b.rectR(9.6f, 4f, 14.4f, 6.5f, 0.5f)
        b.moveTo(9.8f, 6.5f)
            .curveTo(8.6f, 7.6f, 8.2f, 9f, 8.2f, 10.6f)
            .lineTo(8.2f, 19.2f).quadTo(8.2f, 20.9f, 9.9f, 20.9f)
            .lineTo(14.1f, 20.9f).quadTo(15.8f, 20.9f, 15.8f, 19.2f)
            .lineTo(15.8f, 10.6f).curveTo(15.8f, 9f, 15.4f, 7.6f, 14.2f, 6.5f)
        // The label rectR shares the body's neck width, 9.8 to 14.2, and sits between y 11 and
        // 16.5.
        b.rectR(9.8f, 11f, 14.2f, 16.5f, 0.8f)
    }

    private fun shampooIcono(b: ImageVector.Builder) {
        b.trazo { shampooTrazo(this) }
    }

    // Trazo: pasta dental delgada vertical con tres rayas y boquilla.
    private fun pastaDentalTrazo(b: PathBuilder) {
        // The tube is 2.8 wide with three lines spaced 1.6 apart at 5.6, 7.2 and 8.8.
        b.rectR(10.6f, 3.8f, 13.4f, 10.2f, 1.2f)
        b.moveTo(10.6f, 5.6f).lineTo(13.4f, 5.6f)
        b.moveTo(10.6f, 7.2f).lineTo(13.4f, 7.2f)
        b.moveTo(10.6f, 8.8f).lineTo(13.4f, 8.8f)
    }

    private fun pastaDentalDetalle(b: PathBuilder) {
        // This line starts on the tube's bottom edge, 10.2, at its centre x 12. pastaDentalIcono
        // draws it in a separate trazo call with weight 2.2f.
        b.moveTo(12f, 10.2f).lineTo(12f, 20.8f)
    }

    private fun pastaDentalIcono(b: ImageVector.Builder) {
        b.trazo { pastaDentalTrazo(this) }
        // The second trazo call exists only to give the single detail line its own weight.
        b.trazo(2.2f) { pastaDentalDetalle(this) }
    }

    // Trazo: toalla sanitaria / protectora (rectángulo alargado).
    private fun toallasSanitariasTrazo(b: PathBuilder) {
        // The outer shape is 5 tall with radius 2.5, and the inner one is 2 tall with radius 1.
        // Each radius is half its height, so both have fully round ends.
        b.rectR(4.5f, 9.5f, 19.5f, 14.5f, 2.5f)
        b.rectR(7f, 11f, 17f, 13f, 1f)
    }

    private fun toallasSanitariasIcono(b: ImageVector.Builder) {
        b.trazo { toallasSanitariasTrazo(this) }
    }

    // Trazo: pañal (forma abierta con adhesivos laterales).
    private fun panalesTrazo(b: PathBuilder) {
        // The diaper's top spans 5 to 19 at y 8.5. Its sides drop to 12, then two cubics meet at
        // (12,19.5), and close() runs back along the top.
        b.moveTo(5f, 8.5f).lineTo(19f, 8.5f).lineTo(19f, 12f)
            .curveTo(19f, 16.5f, 16f, 19.5f, 12f, 19.5f)
            .curveTo(8f, 19.5f, 5f, 16.5f, 5f, 12f).close()
        // The two tabs are 2.2 by 1.8 and mirror about x 12, spanning 5.8 to 8 and 16 to 18.2.
        b.rectR(5.8f, 9.8f, 8f, 11.6f, 0.4f)
        b.rectR(16f, 9.8f, 18.2f, 11.6f, 0.4f)
    }

    private fun panalesIcono(b: ImageVector.Builder) {
        b.trazo { panalesTrazo(this) }
    }

    // Trazo: barra/roll-on stick vertical.
    private fun desodoranteTrazo(b: PathBuilder) {
        // The dome is a cubic from (9,9) to (15,9), half a unit inside the body's sides, and its
        // peak is 9 − 0.75·3.2 = 6.6.
        b.moveTo(9f, 9f).curveTo(9f, 5.8f, 15f, 5.8f, 15f, 9f)
        // The body runs from the dome's base at 9 to 20.5, and the band at 11.5 sits 2.5 below its
        // top.
        b.rectR(8.5f, 9f, 15.5f, 20.5f, 1.2f)
        b.moveTo(8.5f, 11.5f).lineTo(15.5f, 11.5f)
    }

    private fun desodoranteIcono(b: ImageVector.Builder) {
        b.trazo { desodoranteTrazo(this) }
    }

    // Trazo: máquina de afeitar con mango y cabezal.
    private fun rasuradoraTrazo(b: PathBuilder) {
        // The head is 10 by 3.5. The blade line at 6.3 is close to its middle height, 6.25, and
        // stops 1.5 inside each end.
        b.rectR(7f, 4.5f, 17f, 8f, 1f)
        b.moveTo(8.5f, 6.3f).lineTo(15.5f, 6.3f)
        b.moveTo(12f, 8f).lineTo(12f, 10f)
    }

    private fun rasuradoraDetalle(b: PathBuilder) {
        // The handle continues the neck's x 12 from 10 to 20.5. rasuradoraIcono draws it with
        // weight 2.2f, separate from the head.
        b.moveTo(12f, 10f).lineTo(12f, 20.5f)
    }

    private fun rasuradoraIcono(b: ImageVector.Builder) {
        b.trazo { rasuradoraTrazo(this) }
        b.trazo(2.2f) { rasuradoraDetalle(this) }
    }

    // ====================== CONSUMO DIARIO ======================

    // Trazo: pila con polo superior y símbolos + y -.
    private fun pilasTrazo(b: PathBuilder) {
        // The terminal (10.8 to 13.2, y 4 to 6) sits on the body, sharing its top edge at y 6,
        // centred on x 12.
        b.rectR(10.8f, 4f, 13.2f, 6f, 0.4f)
        b.rectR(9f, 6f, 15f, 20.5f, 1f)
        // The plus sign is centred at (12,11.3) with arms of 1.3 each way. The minus at 16.5 has
        // the same 2.6 width.
        b.moveTo(12f, 10f).lineTo(12f, 12.6f)
        b.moveTo(10.7f, 11.3f).lineTo(13.3f, 11.3f)
        b.moveTo(10.7f, 16.5f).lineTo(13.3f, 16.5f)
    }

    private fun pilasIcono(b: ImageVector.Builder) {
        b.trazo { pilasTrazo(this) }
    }

    // Trazo: recarga de celular (teléfono con ondas de señal).
    private fun recargasTrazo(b: PathBuilder) {
        // The phone spans 6.5 to 13.5, and its speaker line (9 to 11) is centred on 10, the middle
        // of that span.
        b.rectR(6.5f, 6f, 13.5f, 20f, 1.5f)
        b.moveTo(9f, 8.2f).lineTo(11f, 8.2f)
        // ondas de señal
        b.moveTo(15.8f, 8.8f).quadTo(17.4f, 11f, 15.8f, 13.2f)
        b.moveTo(18f, 7f).quadTo(20.4f, 11f, 18f, 15f)
    }

    private fun recargasIcono(b: ImageVector.Builder) {
        b.trazo { recargasTrazo(this) }
    }

    // Trazo: vela con llama.
    private fun candelasTrazo(b: PathBuilder) {
        // The candle body spans 9 to 15 from y 10 down to 20.5.
        b.rectR(9f, 10f, 15f, 20.5f, 1f)
        // The wick runs from the candle's top at 10 up to 8.6. The line at x 9.9 runs down from 10
        // to 12.
        b.moveTo(12f, 10f).lineTo(12f, 8.6f)
        b.moveTo(9.9f, 10f).lineTo(9.9f, 12f)
    }

    private fun candelasRelleno(b: PathBuilder) {
        // The flame's bottom is at 7.9, 0.7 above the wick's top at 8.6, and its controls mirror
        // about x 12 (13.2 and 10.8, 13.1 and 10.9).
        b.moveTo(12f, 4.6f).curveTo(13.2f, 6.4f, 13.1f, 7.9f, 12f, 7.9f)
            .curveTo(10.9f, 7.9f, 10.8f, 6.4f, 12f, 4.6f).close()
        // This dot's centre is at 12.7 with r 0.7, so its top is at 12, exactly where the line at
        // x 9.9 ends.
        b.circulo(9.9f, 12.7f, 0.7f)
    }

    private fun candelasIcono(b: ImageVector.Builder) {
        b.trazo { candelasTrazo(this) }
        b.relleno { candelasRelleno(this) }
    }

    // Trazo: fósforo (vara diagonal con cabeza de fuego).
    private fun fosforosTrazo(b: PathBuilder) {
        // The stick runs from (9,20.6) to (14.6,10.2). fosforosIcono draws it with weight 2.2f and
        // then adds the head as relleno.
        b.moveTo(9f, 20.6f).lineTo(14.6f, 10.2f)
    }

    private fun fosforosRelleno(b: PathBuilder) {
        // The head's centre is √(0.8² + 1.5²) ≈ 1.70 from the stick's end, and its r is 1.8, so
        // the stick's end lies inside the head.
        b.circulo(15.4f, 8.7f, 1.8f)
    }

    private fun fosforosIcono(b: ImageVector.Builder) {
        b.trazo(2.2f) { fosforosTrazo(this) }
        b.relleno { fosforosRelleno(this) }
    }

    // Trazo: cajetilla de cigarrillos con filtros.
    private fun cigarrosTrazo(b: PathBuilder) {
        // The pack spans 7 to 17 from y 7.5 down to 20.5.
        b.rectR(7f, 7.5f, 17f, 20.5f, 1f)
        // The two cigarette lines rise from the pack's top at 7.5 to different heights, 4.8 and
        // 4.2.
        b.moveTo(9.8f, 7.5f).lineTo(9.8f, 4.8f)
        b.moveTo(12.6f, 7.5f).lineTo(12.6f, 4.2f)
    }

    private fun cigarrosIcono(b: ImageVector.Builder) {
        b.trazo { cigarrosTrazo(this) }
    }

    // Trazo: cilindro de gas (butano) con válvula y aro.
    private fun gasCilindroTrazo(b: PathBuilder) {
        // The cylinder is one closed path. Its top dome and bottom are quadTo pairs meeting at x
        // 12 (y 7.5 and 20), and its sides run down x 7 and 17 from 11 to 16.5.
        b.moveTo(7f, 11f).quadTo(7f, 7.5f, 12f, 7.5f).quadTo(17f, 7.5f, 17f, 11f)
            .lineTo(17f, 16.5f).quadTo(17f, 20f, 12f, 20f).quadTo(7f, 20f, 7f, 16.5f).close()
        // The valve stem rises from the dome's top, 7.5, to 5.6. The handle bar at 4.8 spans 12 ∓
        // 1.7, 0.8 above the stem.
        b.moveTo(12f, 7.5f).lineTo(12f, 5.6f)
        b.moveTo(10.3f, 4.8f).lineTo(13.7f, 4.8f)
        // aro central
        b.moveTo(7f, 13.5f).lineTo(17f, 13.5f)
        // The feet at x 9 and 15 mirror about x 12 and drop 1.4 from y 20.
        b.moveTo(9f, 20f).lineTo(9f, 21.4f)
        b.moveTo(15f, 20f).lineTo(15f, 21.4f)
    }

    private fun gasCilindroIcono(b: ImageVector.Builder) {
        b.trazo { gasCilindroTrazo(this) }
    }
}
