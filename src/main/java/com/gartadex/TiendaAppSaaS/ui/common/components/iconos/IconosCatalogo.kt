/*
 * Holds a fixed, ordered catalog of icons split into titled groups, and answers three questions
 * about it: which icon a key names, which catalog item a key names, and which other items share
 * tags with a given one. The group list is built once, when the object is first used, and a
 * private key map is derived from it right after, so every lookup reads that map rather than
 * walking the groups. Keys are trimmed and lowercased before lookup, while tag comparison in
 * similares is exact string equality. Nothing in the catalog changes after initialization.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Catálogo de iconos agrupados por sección, con búsqueda por clave y por etiquetas.
 */
object IconosCatalogo {

    /** Nombres de los primeros grupos del catálogo. */
    const val GRUPO_DEPARTAMENTOS = "Departamentos de negocio"
    /**
     * Title of the units group. Like the other two constants, it is the same string passed as a
     * group title in grupos, so comparing a group title with this constant matches exactly that
     * group. Because it is const, it can also be used in when branches and in annotations.
     */
    const val GRUPO_UNIDADES = "Unidades de medida"
    /**
     * Title of the product specifications group. The group titles added after these three are
     * plain literals with no matching constant, so code that needs to recognise one of those
     * groups has to repeat the text exactly, accents included.
     */
    const val GRUPO_ESPECIFICACIONES = "Especificaciones de producto"

    /**
     * buildList returns a read-only List whose order is exactly the order of the add calls. That
     * order is the order in which the groups come out, and also the order in which porClave first
     * meets each key. Kotlin runs property initializers from top to bottom, and porClave reads
     * this list while it initializes, so this declaration has to stay above porClave.
     */
    val grupos: List<GrupoIconos> = buildList {
        // The first three groups take their titles from the constants above and their items from
        // lists held by other objects. Those items go through the same key map and tag scoring as
        // the inline ones, so a key that appears both there and in an inline group collides in
        // porClave.
        add(GrupoIconos(GRUPO_DEPARTAMENTOS, IconosGartadex.departamentos))
        add(GrupoIconos(GRUPO_UNIDADES, IconosGartadexUnidades.categorias))
        add(GrupoIconos(GRUPO_ESPECIFICACIONES, IconosGartadexEspecificaciones.categorias))
        // From here on, group titles are literals. This group and the next three read their items
        // from properties of IconosGartadex, the same object that supplies the departments group.
        add(GrupoIconos("Farmacia", IconosGartadex.categoriasFarmacia))
        add(GrupoIconos("Bebidas y abarrotes", IconosGartadex.categoriasBebidasAbarrotes))
        add(GrupoIconos("Dulcería y despensa", IconosGartadex.categoriasDespensa))
        add(GrupoIconos("Limpieza, higiene y varios", IconosGartadex.categoriasLimpiezaVarios))
        // Each of these six groups reads the categorias property of its own object. Adding another
        // source group means one more add call, and where that call sits fixes the group's
        // position in grupos and its place in porClave's order.
        add(GrupoIconos("Boutique y paca", IconosGartadexBoutique.categorias))
        add(GrupoIconos("Ferretería", IconosGartadexFerreteria.categorias))
        add(GrupoIconos("Agro y veterinaria", IconosGartadexAgroVet.categorias))
        add(GrupoIconos("Repuestos y aceiteras", IconosGartadexRepuestos.categorias))
        add(GrupoIconos("Librería y papelería", IconosGartadexLibreria.categorias))
        add(GrupoIconos("Carnes, pan y lácteos", IconosGartadexCarnesPan.categorias))
        // The groups from here to the end are written inline. Each item gets a lowercase
        // snake_case first string, a second text, an icon from IconosMaterial and a closing list
        // of five words, and that last list is what similares scores against. This group holds 21
        // items. As an example, lunch_dining and brunch_dining share comida, pan and almuerzo, so
        // each scores 3 for the other.
        add(
            GrupoIconos(
                "Alimentos",
                listOf(
                    IconoCatalogoItem("restaurant", "Restaurante", IconosMaterial.restaurant, listOf("comida", "comedor", "cocina", "plato", "tenedor")),
                    IconoCatalogoItem("local_dining", "Cubiertos", IconosMaterial.localDining, listOf("comida", "tenedor", "cuchillo", "plato", "restaurante")),
                    IconoCatalogoItem("fastfood", "Comida rápida", IconosMaterial.fastfood, listOf("comida", "hamburguesa", "bebida", "snack", "antojitos")),
                    IconoCatalogoItem("lunch_dining", "Hamburguesas", IconosMaterial.lunchDining, listOf("comida", "pan", "carne", "snack", "almuerzo")),
                    IconoCatalogoItem("local_pizza", "Pizzas", IconosMaterial.localPizza, listOf("comida", "queso", "italiana", "porcion", "horno")),
                    IconoCatalogoItem("ramen_dining", "Sopas y fideos", IconosMaterial.ramenDining, listOf("comida", "caldo", "pasta", "tazon", "caliente")),
                    IconoCatalogoItem("soup_kitchen", "Sopas caseras", IconosMaterial.soupKitchen, listOf("comida", "caldo", "olla", "caliente", "recado")),
                    IconoCatalogoItem("dinner_dining", "Pastas", IconosMaterial.dinnerDining, listOf("comida", "espagueti", "italiana", "cena", "plato")),
                    IconoCatalogoItem("breakfast_dining", "Desayunos", IconosMaterial.breakfastDining, listOf("comida", "pan", "tostada", "mañana", "cafe")),
                    IconoCatalogoItem("brunch_dining", "Brunch", IconosMaterial.brunchDining, listOf("comida", "desayuno", "almuerzo", "cafe", "pan")),
                    IconoCatalogoItem("takeout_dining", "Para llevar", IconosMaterial.takeoutDining, listOf("comida", "empaque", "caja", "domicilio", "delivery")),
                    IconoCatalogoItem("kebab_dining", "Asados", IconosMaterial.kebabDining, listOf("comida", "carne", "brocheta", "pincho", "parrilla")),
                    IconoCatalogoItem("outdoor_grill", "Parrilla", IconosMaterial.outdoorGrill, listOf("comida", "carne", "asado", "churrasco", "barbacoa")),
                    IconoCatalogoItem("set_meal", "Pescados", IconosMaterial.setMeal, listOf("comida", "mariscos", "mar", "plato", "carne")),
                    IconoCatalogoItem("rice_bowl", "Arroz", IconosMaterial.riceBowl, listOf("comida", "grano", "tazon", "plato", "chino")),
                    IconoCatalogoItem("tapas", "Botanas", IconosMaterial.tapas, listOf("comida", "snack", "boquitas", "antojitos", "aperitivo")),
                    IconoCatalogoItem("bakery_dining", "Panadería", IconosMaterial.bakeryDining, listOf("pan", "comida", "horno", "cuerno", "harina")),
                    IconoCatalogoItem("cake", "Pasteles", IconosMaterial.cake, listOf("dulce", "pan", "reposteria", "cumpleaños", "postre")),
                    IconoCatalogoItem("cookie", "Galletas", IconosMaterial.cookie, listOf("dulce", "pan", "snack", "horneado", "postre")),
                    IconoCatalogoItem("icecream", "Helados", IconosMaterial.icecream, listOf("dulce", "frio", "postre", "cono", "nieve")),
                    IconoCatalogoItem("egg", "Huevos", IconosMaterial.egg, listOf("comida", "granja", "desayuno", "proteina", "carton"))
                )
            )
        )
        // Ten drink items. local_bar shares bebida, copa and alcohol with wine_bar, shares bebida,
        // alcohol and bar with sports_bar, and shares bebida, bar and copa with nightlife. All
        // three tie at 3 for local_bar, so they keep their relative catalog order: wine_bar,
        // sports_bar, nightlife.
        add(
            GrupoIconos(
                "Bebidas",
                listOf(
                    IconoCatalogoItem("local_cafe", "Café", IconosMaterial.localCafe, listOf("taza", "caliente", "desayuno", "cafeteria", "bebida")),
                    IconoCatalogoItem("coffee", "Bebidas calientes", IconosMaterial.coffee, listOf("bebida", "taza", "cafe", "te", "vapor")),
                    IconoCatalogoItem("emoji_food_beverage", "Té", IconosMaterial.emojiFoodBeverage, listOf("bebida", "taza", "caliente", "infusion", "hierbas")),
                    IconoCatalogoItem("local_drink", "Gaseosas", IconosMaterial.localDrink, listOf("bebida", "vaso", "refresco", "soda", "agua")),
                    IconoCatalogoItem("water_drop", "Agua", IconosMaterial.waterDrop, listOf("bebida", "liquido", "gota", "pura", "hidratacion")),
                    IconoCatalogoItem("wine_bar", "Vinos", IconosMaterial.wineBar, listOf("bebida", "copa", "licor", "uva", "alcohol")),
                    IconoCatalogoItem("liquor", "Licores", IconosMaterial.liquor, listOf("bebida", "botella", "alcohol", "ron", "aguardiente")),
                    IconoCatalogoItem("sports_bar", "Cervezas", IconosMaterial.sportsBar, listOf("bebida", "tarro", "alcohol", "bar", "chela")),
                    IconoCatalogoItem("local_bar", "Cocteles", IconosMaterial.localBar, listOf("bebida", "copa", "alcohol", "bar", "trago")),
                    IconoCatalogoItem("nightlife", "Vida nocturna", IconosMaterial.nightlife, listOf("bebida", "bar", "fiesta", "musica", "copa"))
                )
            )
        )
        // Fifteen store items. storefront and store share negocio, comercio and lugar, so each
        // scores 3 for the other. Scoring ignores group boundaries, so kitchen's frio can also
        // match ac_unit in the home group.
        add(
            GrupoIconos(
                "Tienda y abarrotes",
                listOf(
                    IconoCatalogoItem("local_grocery_store", "Abarrotes", IconosMaterial.localGroceryStore, listOf("tienda", "carrito", "compras", "despensa", "viveres")),
                    IconoCatalogoItem("shopping_cart", "Carrito", IconosMaterial.shoppingCart, listOf("compras", "tienda", "supermercado", "canasta", "venta")),
                    IconoCatalogoItem("shopping_basket", "Canasta", IconosMaterial.shoppingBasket, listOf("compras", "tienda", "cesta", "mercado", "mandado")),
                    IconoCatalogoItem("storefront", "Tienda", IconosMaterial.storefront, listOf("local", "negocio", "comercio", "lugar", "venta")),
                    IconoCatalogoItem("store", "Local", IconosMaterial.store, listOf("tienda", "negocio", "comercio", "lugar", "edificio")),
                    IconoCatalogoItem("warehouse", "Bodega", IconosMaterial.warehouse, listOf("almacen", "inventario", "lugar", "deposito", "empaque")),
                    IconoCatalogoItem("factory", "Fábrica", IconosMaterial.factory, listOf("industria", "produccion", "lugar", "planta", "manufactura")),
                    IconoCatalogoItem("inventory_2", "Inventario", IconosMaterial.inventory2, listOf("caja", "empaque", "almacen", "stock", "existencias")),
                    IconoCatalogoItem("scale", "Balanza", IconosMaterial.scale, listOf("medida", "peso", "pesa", "libra", "gramo")),
                    IconoCatalogoItem("local_offer", "Ofertas", IconosMaterial.localOffer, listOf("etiqueta", "descuento", "promocion", "precio", "rebaja")),
                    IconoCatalogoItem("sell", "Ventas", IconosMaterial.sell, listOf("etiqueta", "precio", "oferta", "comercio", "dinero")),
                    IconoCatalogoItem("kitchen", "Refrigerados", IconosMaterial.kitchen, listOf("refrigeradora", "frio", "nevera", "congelados", "lacteo")),
                    IconoCatalogoItem("card_giftcard", "Regalos", IconosMaterial.cardGiftcard, listOf("obsequio", "tarjeta", "caja", "moño", "detalle")),
                    IconoCatalogoItem("redeem", "Canjes", IconosMaterial.redeem, listOf("regalo", "cupon", "premio", "promocion", "tarjeta")),
                    IconoCatalogoItem("loyalty", "Fidelidad", IconosMaterial.loyalty, listOf("etiqueta", "corazon", "cliente", "premio", "membresia"))
                )
            )
        )
        // Seven payment items. credit_card and savings share dinero and banco, a score of 2, while
        // attach_money and credit_card share only pago, a score of 1. In similares("credit_card"),
        // savings therefore ranks ahead of attach_money.
        add(
            GrupoIconos(
                "Pagos y finanzas",
                listOf(
                    IconoCatalogoItem("attach_money", "Dinero", IconosMaterial.attachMoney, listOf("pago", "moneda", "quetzal", "efectivo", "precio")),
                    IconoCatalogoItem("point_of_sale", "Caja POS", IconosMaterial.pointOfSale, listOf("pago", "dinero", "venta", "terminal", "cobro")),
                    IconoCatalogoItem("payments", "Pagos", IconosMaterial.payments, listOf("dinero", "tarjeta", "billete", "cobro", "transferencia")),
                    IconoCatalogoItem("credit_card", "Tarjetas", IconosMaterial.creditCard, listOf("pago", "dinero", "credito", "debito", "banco")),
                    IconoCatalogoItem("savings", "Ahorro", IconosMaterial.savings, listOf("dinero", "alcancia", "cerdito", "banco", "moneda")),
                    IconoCatalogoItem("receipt_long", "Facturas", IconosMaterial.receiptLong, listOf("recibo", "ticket", "papel", "cobro", "pago")),
                    IconoCatalogoItem("qr_code", "Código QR", IconosMaterial.qrCode, listOf("pago", "escaneo", "digital", "tecnologia", "cuadros"))
                )
            )
        )
        // Eleven fresh-produce and farm items. pets and cruelty_free share animal and veterinaria,
        // a score of 2. The tag agro links eco with grass, compost and emoji_nature, one point
        // each unless they share more words.
        add(
            GrupoIconos(
                "Frescos y agro",
                listOf(
                    IconoCatalogoItem("eco", "Natural", IconosMaterial.eco, listOf("agro", "hoja", "planta", "verde", "organico")),
                    IconoCatalogoItem("grass", "Hierbas", IconosMaterial.grass, listOf("agro", "planta", "pasto", "verde", "monte")),
                    IconoCatalogoItem("agriculture", "Agro", IconosMaterial.agriculture, listOf("tractor", "campo", "cosecha", "cultivo", "granja")),
                    IconoCatalogoItem("compost", "Compost", IconosMaterial.compost, listOf("agro", "abono", "reciclaje", "organico", "tierra")),
                    IconoCatalogoItem("local_florist", "Flores", IconosMaterial.localFlorist, listOf("planta", "floristeria", "ramo", "jardin", "petalo")),
                    IconoCatalogoItem("forest", "Bosque", IconosMaterial.forest, listOf("planta", "arboles", "madera", "naturaleza", "lugar")),
                    IconoCatalogoItem("park", "Parque", IconosMaterial.park, listOf("lugar", "arbol", "verde", "recreacion", "plaza")),
                    IconoCatalogoItem("wb_sunny", "Sol", IconosMaterial.wbSunny, listOf("clima", "verano", "luz", "calor", "dia")),
                    IconoCatalogoItem("emoji_nature", "Miel y abejas", IconosMaterial.emojiNature, listOf("animal", "insecto", "panal", "agro", "flor")),
                    IconoCatalogoItem("pets", "Mascotas", IconosMaterial.pets, listOf("animal", "perro", "gato", "huella", "veterinaria")),
                    IconoCatalogoItem("cruelty_free", "Conejos", IconosMaterial.crueltyFree, listOf("animal", "mascota", "granja", "orejas", "veterinaria"))
                )
            )
        )
        // Twenty-three health and hygiene items. Their tags limpieza and higiene also appear in
        // the home group, and matching crosses groups. soap and bathtub share baño and higiene, a
        // score of 2, and that match depends on the ñ being spelled the same in both lists.
        add(
            GrupoIconos(
                "Salud e higiene",
                listOf(
                    IconoCatalogoItem("local_pharmacy", "Farmacia", IconosMaterial.localPharmacy, listOf("salud", "medicina", "botica", "receta", "cruz")),
                    IconoCatalogoItem("medication", "Medicamentos", IconosMaterial.medication, listOf("salud", "medicina", "pastillas", "capsulas", "frasco")),
                    IconoCatalogoItem("vaccines", "Inyectables", IconosMaterial.vaccines, listOf("salud", "medicina", "jeringa", "vacuna", "dosis")),
                    IconoCatalogoItem("medical_services", "Servicios médicos", IconosMaterial.medicalServices, listOf("salud", "maletin", "doctor", "clinica", "medicina")),
                    IconoCatalogoItem("emergency", "Emergencia", IconosMaterial.emergency, listOf("salud", "urgencia", "hospital", "cruz", "auxilio")),
                    IconoCatalogoItem("healing", "Primeros auxilios", IconosMaterial.healing, listOf("salud", "curita", "vendaje", "herida", "botiquin")),
                    IconoCatalogoItem("health_and_safety", "Salud", IconosMaterial.healthAndSafety, listOf("medicina", "proteccion", "escudo", "seguro", "bienestar")),
                    IconoCatalogoItem("monitor_heart", "Cardio", IconosMaterial.monitorHeart, listOf("salud", "corazon", "pulso", "presion", "ritmo")),
                    IconoCatalogoItem("bloodtype", "Sangre", IconosMaterial.bloodtype, listOf("salud", "donacion", "gota", "tipo", "laboratorio")),
                    IconoCatalogoItem("masks", "Mascarillas", IconosMaterial.masks, listOf("salud", "higiene", "proteccion", "cubrebocas", "virus")),
                    IconoCatalogoItem("psychology", "Psicología", IconosMaterial.psychology, listOf("salud", "mente", "cerebro", "terapia", "persona")),
                    IconoCatalogoItem("visibility", "Óptica", IconosMaterial.visibility, listOf("salud", "ojo", "lentes", "vista", "anteojos")),
                    IconoCatalogoItem("hearing", "Audición", IconosMaterial.hearing, listOf("salud", "oido", "oreja", "sonido", "audifono")),
                    IconoCatalogoItem("elderly", "Adulto mayor", IconosMaterial.elderly, listOf("salud", "persona", "anciano", "baston", "abuelo")),
                    IconoCatalogoItem("accessible", "Movilidad", IconosMaterial.accessible, listOf("salud", "persona", "silla", "ruedas", "discapacidad")),
                    IconoCatalogoItem("child_care", "Pediatría", IconosMaterial.childCare, listOf("salud", "bebe", "niño", "infantil", "persona")),
                    IconoCatalogoItem("pregnant_woman", "Maternidad", IconosMaterial.pregnantWoman, listOf("salud", "embarazo", "persona", "mama", "bebe")),
                    IconoCatalogoItem("spa", "Bienestar", IconosMaterial.spa, listOf("salud", "belleza", "relajacion", "flor", "masaje")),
                    IconoCatalogoItem("self_improvement", "Meditación", IconosMaterial.selfImprovement, listOf("salud", "yoga", "relajacion", "persona", "bienestar")),
                    IconoCatalogoItem("sanitizer", "Desinfectantes", IconosMaterial.sanitizer, listOf("limpieza", "higiene", "gel", "alcohol", "spray")),
                    IconoCatalogoItem("soap", "Jabones", IconosMaterial.soap, listOf("higiene", "limpieza", "espuma", "baño", "lavado")),
                    IconoCatalogoItem("wash", "Higiene", IconosMaterial.wash, listOf("limpieza", "manos", "lavado", "agua", "aseo")),
                    IconoCatalogoItem("clean_hands", "Antibacterial", IconosMaterial.cleanHands, listOf("higiene", "limpieza", "gel", "manos", "desinfeccion"))
                )
            )
        )
        // Twenty-two home and cleaning items. shower and bathtub share hogar, agua and higiene, a
        // score of 3. coffee_maker's tag bebida also matches every item in the drinks group.
        add(
            GrupoIconos(
                "Hogar y limpieza",
                listOf(
                    IconoCatalogoItem("cleaning_services", "Limpieza", IconosMaterial.cleaningServices, listOf("hogar", "escoba", "aseo", "trapeador", "servicio")),
                    IconoCatalogoItem("local_laundry_service", "Lavandería", IconosMaterial.localLaundryService, listOf("limpieza", "lavadora", "ropa", "hogar", "detergente")),
                    IconoCatalogoItem("dry_cleaning", "Lavado en seco", IconosMaterial.dryCleaning, listOf("limpieza", "ropa", "gancho", "tintoreria", "plancha")),
                    IconoCatalogoItem("iron", "Planchado", IconosMaterial.iron, listOf("ropa", "hogar", "plancha", "arrugas", "vapor")),
                    IconoCatalogoItem("chair", "Muebles", IconosMaterial.chair, listOf("hogar", "silla", "asiento", "madera", "sala")),
                    IconoCatalogoItem("table_restaurant", "Mesas", IconosMaterial.tableRestaurant, listOf("hogar", "mueble", "comedor", "madera", "cocina")),
                    IconoCatalogoItem("bed", "Dormitorio", IconosMaterial.bed, listOf("hogar", "mueble", "cama", "colchon", "descanso")),
                    IconoCatalogoItem("weekend", "Sala", IconosMaterial.weekend, listOf("hogar", "mueble", "sillon", "sofa", "descanso")),
                    IconoCatalogoItem("blender", "Licuadoras", IconosMaterial.blender, listOf("cocina", "hogar", "electrodomestico", "batidos", "vaso")),
                    IconoCatalogoItem("microwave", "Electrodomésticos", IconosMaterial.microwave, listOf("cocina", "hogar", "horno", "microondas", "electronica")),
                    IconoCatalogoItem("coffee_maker", "Cafeteras", IconosMaterial.coffeeMaker, listOf("cocina", "hogar", "cafe", "electrodomestico", "bebida")),
                    IconoCatalogoItem("countertops", "Cocina", IconosMaterial.countertops, listOf("hogar", "gabinete", "mueble", "estufa", "lavatrastos")),
                    IconoCatalogoItem("shower", "Baño", IconosMaterial.shower, listOf("hogar", "ducha", "regadera", "agua", "higiene")),
                    IconoCatalogoItem("bathtub", "Tinas", IconosMaterial.bathtub, listOf("hogar", "baño", "bañera", "agua", "higiene")),
                    IconoCatalogoItem("lightbulb", "Iluminación", IconosMaterial.lightbulb, listOf("electricidad", "foco", "luz", "bombilla", "hogar")),
                    IconoCatalogoItem("light", "Lámparas", IconosMaterial.light, listOf("electricidad", "luz", "iluminacion", "techo", "hogar")),
                    IconoCatalogoItem("door_front", "Puertas", IconosMaterial.doorFront, listOf("hogar", "construccion", "entrada", "madera", "chapa")),
                    IconoCatalogoItem("window", "Ventanas", IconosMaterial.window, listOf("hogar", "construccion", "vidrio", "marco", "luz")),
                    IconoCatalogoItem("roofing", "Techos", IconosMaterial.roofing, listOf("construccion", "hogar", "lamina", "teja", "casa")),
                    IconoCatalogoItem("fence", "Cercas", IconosMaterial.fence, listOf("construccion", "hogar", "malla", "jardin", "madera")),
                    IconoCatalogoItem("ac_unit", "Aire acondicionado", IconosMaterial.acUnit, listOf("hogar", "frio", "clima", "ventilacion", "copo")),
                    IconoCatalogoItem("thermostat", "Climatización", IconosMaterial.thermostat, listOf("hogar", "temperatura", "clima", "medida", "calefaccion"))
                )
            )
        )
        // Twenty-two hardware and construction items. This group's title differs from the
        // Ferretería group added earlier, so the two stay separate entries in grupos. lock and key
        // share candado, seguridad and puerta, a score of 3. key's cerrajeria matches nothing in
        // lock, even though it relates to lock's name.
        add(
            GrupoIconos(
                "Ferretería y construcción",
                listOf(
                    IconoCatalogoItem("construction", "Construcción", IconosMaterial.construction, listOf("herramienta", "obra", "albañil", "casco", "ferreteria")),
                    IconoCatalogoItem("build", "Herramientas", IconosMaterial.build, listOf("construccion", "llave", "tuerca", "reparacion", "taller")),
                    IconoCatalogoItem("handyman", "Mantenimiento", IconosMaterial.handyman, listOf("herramienta", "reparacion", "martillo", "servicio", "construccion")),
                    IconoCatalogoItem("home_repair_service", "Servicio técnico", IconosMaterial.homeRepairService, listOf("herramienta", "caja", "reparacion", "maletin", "construccion")),
                    IconoCatalogoItem("hardware", "Ferretería", IconosMaterial.hardware, listOf("herramienta", "martillo", "construccion", "clavos", "tornillos")),
                    IconoCatalogoItem("plumbing", "Plomería", IconosMaterial.plumbing, listOf("herramienta", "tuberia", "fontaneria", "agua", "llave")),
                    IconoCatalogoItem("electrical_services", "Electricidad", IconosMaterial.electricalServices, listOf("cable", "enchufe", "instalacion", "corriente", "tecnico")),
                    IconoCatalogoItem("carpenter", "Carpintería", IconosMaterial.carpenter, listOf("herramienta", "madera", "serrucho", "mueble", "construccion")),
                    IconoCatalogoItem("engineering", "Ingeniería", IconosMaterial.engineering, listOf("construccion", "casco", "obra", "persona", "tecnico")),
                    IconoCatalogoItem("architecture", "Arquitectura", IconosMaterial.architecture, listOf("construccion", "compas", "diseño", "plano", "dibujo")),
                    IconoCatalogoItem("design_services", "Diseño", IconosMaterial.designServices, listOf("construccion", "regla", "lapiz", "plano", "arquitectura")),
                    IconoCatalogoItem("square_foot", "Escuadra", IconosMaterial.squareFoot, listOf("medida", "herramienta", "regla", "angulo", "construccion")),
                    IconoCatalogoItem("straighten", "Medición", IconosMaterial.straighten, listOf("medida", "regla", "herramienta", "centimetro", "longitud")),
                    IconoCatalogoItem("format_paint", "Pinturas", IconosMaterial.formatPaint, listOf("construccion", "rodillo", "color", "pared", "brocha")),
                    IconoCatalogoItem("brush", "Brochas", IconosMaterial.brush, listOf("pintura", "herramienta", "pincel", "arte", "color")),
                    IconoCatalogoItem("cable", "Cables", IconosMaterial.cable, listOf("electricidad", "electronica", "conexion", "alambre", "conector")),
                    IconoCatalogoItem("power", "Enchufes", IconosMaterial.power, listOf("electricidad", "corriente", "conexion", "tomacorriente", "energia")),
                    IconoCatalogoItem("bolt", "Energía", IconosMaterial.bolt, listOf("electricidad", "rayo", "corriente", "luz", "voltaje")),
                    IconoCatalogoItem("solar_power", "Energía solar", IconosMaterial.solarPower, listOf("electricidad", "panel", "sol", "renovable", "energia")),
                    IconoCatalogoItem("sensors", "Sensores", IconosMaterial.sensors, listOf("electricidad", "electronica", "señal", "alarma", "deteccion")),
                    IconoCatalogoItem("lock", "Cerrajería", IconosMaterial.lock, listOf("candado", "seguridad", "llave", "puerta", "herramienta")),
                    IconoCatalogoItem("key", "Llaves", IconosMaterial.key, listOf("cerrajeria", "seguridad", "candado", "puerta", "copia"))
                )
            )
        )
        // Ten clothing and personal-care items. child_friendly and stroller share niño, infantil
        // and carruaje, a score of 3. stroller's bebe has no counterpart in child_friendly, so it
        // adds nothing.
        add(
            GrupoIconos(
                "Ropa y cuidado personal",
                listOf(
                    IconoCatalogoItem("checkroom", "Ropa", IconosMaterial.checkroom, listOf("vestimenta", "gancho", "closet", "prenda", "boutique")),
                    IconoCatalogoItem("shopping_bag", "Bolsos", IconosMaterial.shoppingBag, listOf("ropa", "accesorio", "cartera", "compras", "moda")),
                    IconoCatalogoItem("backpack", "Mochilas", IconosMaterial.backpack, listOf("accesorio", "escolar", "viaje", "bolsa", "carga")),
                    IconoCatalogoItem("watch", "Relojes", IconosMaterial.watch, listOf("accesorio", "muñeca", "hora", "tiempo", "moda")),
                    IconoCatalogoItem("diamond", "Joyería", IconosMaterial.diamond, listOf("accesorio", "anillo", "oro", "piedra", "lujo")),
                    IconoCatalogoItem("child_friendly", "Bebés", IconosMaterial.childFriendly, listOf("niño", "infantil", "carruaje", "persona", "pañales")),
                    IconoCatalogoItem("stroller", "Coches de bebé", IconosMaterial.stroller, listOf("bebe", "carruaje", "niño", "paseo", "infantil")),
                    IconoCatalogoItem("face", "Belleza", IconosMaterial.face, listOf("rostro", "cuidado", "piel", "persona", "cosmetico")),
                    IconoCatalogoItem("color_lens", "Cosméticos", IconosMaterial.colorLens, listOf("belleza", "maquillaje", "paleta", "color", "pintura")),
                    IconoCatalogoItem("content_cut", "Barbería", IconosMaterial.contentCut, listOf("tijeras", "corte", "cabello", "salon", "belleza"))
                )
            )
        )
        // Fifteen book and office items, kept apart from the Librería y papelería group by their
        // different titles. menu_book and auto_stories share papeleria and paginas, a score of 2.
        // calculate and print share only oficina, a score of 1.
        add(
            GrupoIconos(
                "Librería y oficina",
                listOf(
                    IconoCatalogoItem("menu_book", "Libros", IconosMaterial.menuBook, listOf("papeleria", "lectura", "paginas", "texto", "biblioteca")),
                    IconoCatalogoItem("auto_stories", "Lectura", IconosMaterial.autoStories, listOf("papeleria", "libro", "paginas", "estudio", "cuento")),
                    IconoCatalogoItem("edit", "Lapiceros", IconosMaterial.edit, listOf("escritura", "papeleria", "lapiz", "boligrafo", "pluma")),
                    IconoCatalogoItem("draw", "Dibujo", IconosMaterial.draw, listOf("escritura", "lapiz", "arte", "trazo", "papeleria")),
                    IconoCatalogoItem("history_edu", "Escritura", IconosMaterial.historyEdu, listOf("papeleria", "pluma", "tinta", "historia", "redaccion")),
                    IconoCatalogoItem("school", "Escolar", IconosMaterial.school, listOf("papeleria", "birrete", "graduacion", "estudio", "educacion")),
                    IconoCatalogoItem("science", "Ciencia", IconosMaterial.science, listOf("laboratorio", "matraz", "quimica", "experimento", "frasco")),
                    IconoCatalogoItem("biotech", "Laboratorio", IconosMaterial.biotech, listOf("ciencia", "microscopio", "quimica", "analisis", "investigacion")),
                    IconoCatalogoItem("calculate", "Calculadoras", IconosMaterial.calculate, listOf("papeleria", "numeros", "matematica", "oficina", "contabilidad")),
                    IconoCatalogoItem("print", "Impresión", IconosMaterial.print, listOf("oficina", "impresora", "papel", "copias", "documento")),
                    IconoCatalogoItem("description", "Documentos", IconosMaterial.description, listOf("papel", "oficina", "archivo", "texto", "hoja")),
                    IconoCatalogoItem("article", "Artículos", IconosMaterial.article, listOf("papel", "texto", "documento", "oficina", "nota")),
                    IconoCatalogoItem("folder", "Archivadores", IconosMaterial.folder, listOf("oficina", "carpeta", "documento", "archivo", "expediente")),
                    IconoCatalogoItem("palette", "Arte", IconosMaterial.palette, listOf("pintura", "color", "paleta", "dibujo", "creatividad")),
                    IconoCatalogoItem("newspaper", "Prensa", IconosMaterial.newspaper, listOf("papel", "noticias", "diario", "lectura", "revista"))
                )
            )
        )
        // Twenty-seven technology items, the largest inline group. smartphone shares tecnologia,
        // electronica and movil with phone_iphone, and tecnologia, electronica and pantalla with
        // tablet. Both score 3, so phone_iphone comes first because it was inserted earlier.
        add(
            GrupoIconos(
                "Tecnología",
                listOf(
                    IconoCatalogoItem("smartphone", "Celulares", IconosMaterial.smartphone, listOf("tecnologia", "electronica", "telefono", "movil", "pantalla")),
                    IconoCatalogoItem("phone_iphone", "Teléfonos", IconosMaterial.phoneIphone, listOf("tecnologia", "electronica", "celular", "movil", "llamada")),
                    IconoCatalogoItem("tablet", "Tablets", IconosMaterial.tablet, listOf("tecnologia", "electronica", "pantalla", "tactil", "dispositivo")),
                    IconoCatalogoItem("laptop", "Laptops", IconosMaterial.laptop, listOf("tecnologia", "electronica", "computadora", "portatil", "trabajo")),
                    IconoCatalogoItem("computer", "Computadoras", IconosMaterial.computer, listOf("tecnologia", "electronica", "pc", "escritorio", "pantalla")),
                    IconoCatalogoItem("monitor", "Monitores", IconosMaterial.monitor, listOf("tecnologia", "electronica", "pantalla", "computadora", "display")),
                    IconoCatalogoItem("tv", "Televisores", IconosMaterial.tv, listOf("electronica", "pantalla", "television", "entretenimiento", "hogar")),
                    IconoCatalogoItem("headphones", "Audífonos", IconosMaterial.headphones, listOf("audio", "electronica", "musica", "auriculares", "sonido")),
                    IconoCatalogoItem("mic", "Micrófonos", IconosMaterial.mic, listOf("audio", "electronica", "voz", "grabacion", "sonido")),
                    IconoCatalogoItem("speaker", "Parlantes", IconosMaterial.speaker, listOf("audio", "electronica", "bocina", "musica", "sonido")),
                    IconoCatalogoItem("radio", "Radios", IconosMaterial.radio, listOf("audio", "electronica", "emisora", "musica", "antena")),
                    IconoCatalogoItem("videogame_asset", "Videojuegos", IconosMaterial.videogameAsset, listOf("juego", "electronica", "control", "consola", "mando")),
                    IconoCatalogoItem("sports_esports", "Gaming", IconosMaterial.sportsEsports, listOf("juego", "electronica", "control", "consola", "videojuego")),
                    IconoCatalogoItem("camera_alt", "Cámaras", IconosMaterial.cameraAlt, listOf("electronica", "foto", "fotografia", "lente", "imagen")),
                    IconoCatalogoItem("videocam", "Video", IconosMaterial.videocam, listOf("electronica", "camara", "grabacion", "filmacion", "cine")),
                    IconoCatalogoItem("cast", "Streaming", IconosMaterial.cast, listOf("tecnologia", "pantalla", "transmision", "television", "señal")),
                    IconoCatalogoItem("keyboard", "Teclados", IconosMaterial.keyboard, listOf("tecnologia", "electronica", "computadora", "teclas", "escritura")),
                    IconoCatalogoItem("mouse", "Accesorios PC", IconosMaterial.mouse, listOf("tecnologia", "electronica", "raton", "computadora", "click")),
                    IconoCatalogoItem("memory", "Componentes", IconosMaterial.memory, listOf("tecnologia", "electronica", "chip", "procesador", "circuito")),
                    IconoCatalogoItem("developer_board", "Placas", IconosMaterial.developerBoard, listOf("tecnologia", "electronica", "circuito", "tarjeta", "chip")),
                    IconoCatalogoItem("router", "Redes", IconosMaterial.router, listOf("tecnologia", "internet", "modem", "señal", "conexion")),
                    IconoCatalogoItem("wifi", "WiFi", IconosMaterial.wifi, listOf("tecnologia", "internet", "señal", "inalambrico", "red")),
                    IconoCatalogoItem("bluetooth", "Bluetooth", IconosMaterial.bluetooth, listOf("tecnologia", "inalambrico", "conexion", "señal", "emparejar")),
                    IconoCatalogoItem("usb", "USB", IconosMaterial.usb, listOf("tecnologia", "electronica", "cable", "conector", "puerto")),
                    IconoCatalogoItem("sd_card", "Memorias", IconosMaterial.sdCard, listOf("tecnologia", "electronica", "almacenamiento", "tarjeta", "micro")),
                    IconoCatalogoItem("sim_card", "Chips SIM", IconosMaterial.simCard, listOf("tecnologia", "telefono", "celular", "linea", "tarjeta")),
                    IconoCatalogoItem("battery_charging_full", "Baterías", IconosMaterial.batteryChargingFull, listOf("electronica", "carga", "energia", "pila", "electricidad"))
                )
            )
        )
        // Nineteen sports and leisure items. sports_soccer scores 3 against sports_basketball and
        // sports_volleyball (deporte, pelota, balon), and 3 against sports_tennis (deporte,
        // pelota, cancha). Those ties come out in catalog order relative to each other.
        add(
            GrupoIconos(
                "Deportes y ocio",
                listOf(
                    IconoCatalogoItem("sports_soccer", "Fútbol", IconosMaterial.sportsSoccer, listOf("deporte", "pelota", "balon", "cancha", "gol")),
                    IconoCatalogoItem("sports_basketball", "Básquet", IconosMaterial.sportsBasketball, listOf("deporte", "pelota", "balon", "canasta", "baloncesto")),
                    IconoCatalogoItem("sports_volleyball", "Vóley", IconosMaterial.sportsVolleyball, listOf("deporte", "pelota", "balon", "red", "playa")),
                    IconoCatalogoItem("sports_baseball", "Béisbol", IconosMaterial.sportsBaseball, listOf("deporte", "pelota", "bate", "guante", "liga")),
                    IconoCatalogoItem("sports_tennis", "Tenis", IconosMaterial.sportsTennis, listOf("deporte", "raqueta", "pelota", "cancha", "red")),
                    IconoCatalogoItem("pool", "Natación", IconosMaterial.pool, listOf("deporte", "piscina", "agua", "nadar", "verano")),
                    IconoCatalogoItem("fitness_center", "Gimnasio", IconosMaterial.fitnessCenter, listOf("deporte", "pesas", "ejercicio", "mancuerna", "musculo")),
                    IconoCatalogoItem("directions_bike", "Ciclismo", IconosMaterial.directionsBike, listOf("deporte", "bicicleta", "ruedas", "pedal", "transporte")),
                    IconoCatalogoItem("skateboarding", "Skate", IconosMaterial.skateboarding, listOf("deporte", "patineta", "ruedas", "calle", "joven")),
                    IconoCatalogoItem("surfing", "Surf", IconosMaterial.surfing, listOf("deporte", "tabla", "olas", "mar", "playa")),
                    IconoCatalogoItem("hiking", "Senderismo", IconosMaterial.hiking, listOf("deporte", "montaña", "caminata", "mochila", "aventura")),
                    IconoCatalogoItem("sports_motorsports", "Motociclismo", IconosMaterial.sportsMotorsports, listOf("deporte", "casco", "moto", "carrera", "velocidad")),
                    IconoCatalogoItem("toys", "Juguetes", IconosMaterial.toys, listOf("juego", "niño", "infantil", "diversion", "regalo")),
                    IconoCatalogoItem("celebration", "Fiestas", IconosMaterial.celebration, listOf("juego", "cumpleaños", "confeti", "celebracion", "evento")),
                    IconoCatalogoItem("music_note", "Música", IconosMaterial.musicNote, listOf("audio", "nota", "cancion", "sonido", "melodia")),
                    IconoCatalogoItem("piano", "Instrumentos", IconosMaterial.piano, listOf("musica", "teclas", "audio", "melodia", "concierto")),
                    IconoCatalogoItem("movie", "Cine", IconosMaterial.movie, listOf("entretenimiento", "pelicula", "claqueta", "filmacion", "video")),
                    IconoCatalogoItem("theaters", "Teatro", IconosMaterial.theaters, listOf("entretenimiento", "cine", "pelicula", "escenario", "funcion")),
                    IconoCatalogoItem("casino", "Juegos de mesa", IconosMaterial.casino, listOf("juego", "dados", "azar", "apuesta", "entretenimiento"))
                )
            )
        )
        // Twelve vehicle items. directions_car and local_taxi share vehiculo, transporte and
        // carro, a score of 3. local_shipping has no transporte tag, so against directions_car it
        // scores only 1, for vehiculo.
        add(
            GrupoIconos(
                "Vehículos y transporte",
                listOf(
                    IconoCatalogoItem("directions_car", "Automotriz", IconosMaterial.directionsCar, listOf("vehiculo", "transporte", "carro", "auto", "coche")),
                    IconoCatalogoItem("two_wheeler", "Motos", IconosMaterial.twoWheeler, listOf("vehiculo", "transporte", "motocicleta", "ruedas", "casco")),
                    IconoCatalogoItem("electric_scooter", "Scooters", IconosMaterial.electricScooter, listOf("vehiculo", "transporte", "monopatin", "electrico", "ruedas")),
                    IconoCatalogoItem("directions_bus", "Buses", IconosMaterial.directionsBus, listOf("vehiculo", "transporte", "camioneta", "pasajeros", "urbano")),
                    IconoCatalogoItem("local_taxi", "Taxi", IconosMaterial.localTaxi, listOf("vehiculo", "transporte", "carro", "pasajero", "servicio")),
                    IconoCatalogoItem("airport_shuttle", "Vans", IconosMaterial.airportShuttle, listOf("vehiculo", "transporte", "microbus", "pasajeros", "viaje")),
                    IconoCatalogoItem("local_shipping", "Transporte", IconosMaterial.localShipping, listOf("vehiculo", "camion", "carga", "envio", "flete")),
                    IconoCatalogoItem("train", "Trenes", IconosMaterial.train, listOf("vehiculo", "transporte", "ferrocarril", "vias", "viaje")),
                    IconoCatalogoItem("flight", "Aviación", IconosMaterial.flight, listOf("transporte", "avion", "viaje", "aeropuerto", "vuelo")),
                    IconoCatalogoItem("sailing", "Náutica", IconosMaterial.sailing, listOf("transporte", "barco", "velero", "mar", "viaje")),
                    IconoCatalogoItem("local_gas_station", "Combustible", IconosMaterial.localGasStation, listOf("vehiculo", "gasolina", "diesel", "bomba", "gasolinera")),
                    IconoCatalogoItem("car_repair", "Taller", IconosMaterial.carRepair, listOf("vehiculo", "reparacion", "mecanico", "herramienta", "mantenimiento"))
                )
            )
        )
        // Eighteen service and place items. home and apartment share lugar and vivienda, a score
        // of 2. public and language share mundo and global, also 2.
        add(
            GrupoIconos(
                "Servicios y lugares",
                listOf(
                    IconoCatalogoItem("support_agent", "Atención al cliente", IconosMaterial.supportAgent, listOf("persona", "servicio", "soporte", "llamada", "ayuda")),
                    IconoCatalogoItem("handshake", "Acuerdos", IconosMaterial.handshake, listOf("persona", "trato", "socios", "negocio", "alianza")),
                    IconoCatalogoItem("person", "Personas", IconosMaterial.person, listOf("usuario", "cliente", "perfil", "individuo", "gente")),
                    IconoCatalogoItem("groups", "Grupos", IconosMaterial.groups, listOf("persona", "equipo", "gente", "comunidad", "reunion")),
                    IconoCatalogoItem("badge", "Credenciales", IconosMaterial.badge, listOf("persona", "gafete", "identificacion", "empleado", "oficina")),
                    IconoCatalogoItem("work", "Negocios", IconosMaterial.work, listOf("oficina", "maletin", "trabajo", "portafolio", "empleo")),
                    IconoCatalogoItem("home", "Hogar", IconosMaterial.home, listOf("lugar", "casa", "vivienda", "domicilio", "inicio")),
                    IconoCatalogoItem("home_work", "Oficina en casa", IconosMaterial.homeWork, listOf("lugar", "hogar", "trabajo", "remoto", "edificio")),
                    IconoCatalogoItem("apartment", "Edificios", IconosMaterial.apartment, listOf("lugar", "torre", "apartamento", "ciudad", "vivienda")),
                    IconoCatalogoItem("business", "Empresas", IconosMaterial.business, listOf("lugar", "edificio", "oficina", "corporativo", "negocio")),
                    IconoCatalogoItem("luggage", "Viajes", IconosMaterial.luggage, listOf("maleta", "equipaje", "turismo", "vacaciones", "aeropuerto")),
                    IconoCatalogoItem("travel_explore", "Turismo", IconosMaterial.travelExplore, listOf("viaje", "mundo", "busqueda", "lugar", "explorar")),
                    IconoCatalogoItem("map", "Mapas", IconosMaterial.map, listOf("lugar", "ruta", "direccion", "viaje", "plano")),
                    IconoCatalogoItem("location_on", "Ubicación", IconosMaterial.locationOn, listOf("lugar", "pin", "mapa", "direccion", "punto")),
                    IconoCatalogoItem("public", "Internacional", IconosMaterial.public, listOf("mundo", "planeta", "global", "lugar", "tierra")),
                    IconoCatalogoItem("language", "Web", IconosMaterial.language, listOf("internet", "mundo", "idioma", "global", "tecnologia")),
                    IconoCatalogoItem("beach_access", "Playa", IconosMaterial.beachAccess, listOf("lugar", "sombrilla", "mar", "arena", "vacaciones")),
                    IconoCatalogoItem("smoking_rooms", "Tabaquería", IconosMaterial.smokingRooms, listOf("cigarros", "tabaco", "humo", "fumar", "puros"))
                )
            )
        )
        // The last group, with four generic items. category and widgets share only grupo, a score
        // of 1. star and verified share no tag with each other.
        add(
            GrupoIconos(
                "General",
                listOf(
                    IconoCatalogoItem("category", "Categoría", IconosMaterial.category, listOf("grupo", "clasificacion", "formas", "seccion", "rubro")),
                    IconoCatalogoItem("widgets", "Varios", IconosMaterial.widgets, listOf("grupo", "miscelaneos", "surtido", "general", "bloques")),
                    IconoCatalogoItem("star", "Destacados", IconosMaterial.star, listOf("favorito", "estrella", "popular", "calificacion", "top")),
                    IconoCatalogoItem("verified", "Verificado", IconosMaterial.verified, listOf("sello", "confianza", "garantia", "calidad", "aprobado"))
                )
            )
        )
    }

    /**
     * Flattens every group, in grupos order, into one map keyed by each item's clave, built once
     * at initialization. associateBy returns an insertion-ordered map. When a clave repeats, the
     * map keeps the last item but leaves it at the position where the clave first appeared, and
     * grupos still lists both copies. Keys are stored exactly as given, so a clave with uppercase
     * letters or surrounding spaces can never match the normalized queries below.
     */
    private val porClave: Map<String, IconoCatalogoItem> =
        grupos.flatMap { it.iconos }.associateBy { it.clave }

    /**
     * Returns only the icon of the item for clave. The key is trimmed and then lowercased with
     * Kotlin's locale-independent lowercase() before the map lookup, so " Local_Cafe " resolves
     * like local_cafe. A null argument short-circuits to null, and so does a key missing from
     * porClave, so callers must handle a missing icon.
     */
    fun obtener(clave: String?): ImageVector? =
        clave?.trim()?.lowercase()?.let { porClave[it]?.icon }

    /**
     * Uses the same normalization and lookup as obtener but returns the whole item. The two must
     * change together: if only one normalization changed, the icon lookup and the item lookup
     * would disagree about which keys exist. similares depends on this method to find its base
     * item.
     */
    fun obtenerItem(clave: String?): IconoCatalogoItem? =
        clave?.trim()?.lowercase()?.let { porClave[it] }

    /**
     * Ranks other items by how many of the base item's tags they also carry, across all groups at
     * once, and returns at most max of them, highest score first. For local_cafe, whose tags are
     * taza, caliente, desayuno, cafeteria and bebida, emoji_food_beverage scores 3, coffee scores
     * 2 and brunch_dining scores 1. breakfast_dining scores 0 and is dropped, because its cafe is
     * not equal to cafeteria.
     */
    fun similares(clave: String?, max: Int = 12): List<IconoCatalogoItem> {
        // A null or unknown key yields an empty list, not null.
        val base = obtenerItem(clave) ?: return emptyList()
        // With no base tags nothing can score above zero, so returning here gives the same result
        // as running the pipeline, without scanning the map.
        if (base.tags.isEmpty()) return emptyList()
        // The base tags go into a set, so each membership test is a hash lookup and a tag repeated
        // in the base list counts once. Candidate tags are not deduplicated, so a candidate that
        // lists the same matching tag twice scores 2 for it. The comparison is plain,
        // case-sensitive string equality.
        val tagsBase = base.tags.toSet()
        // Walks each distinct key once, drops the base itself by clave, pairs each item with its
        // overlap count, keeps only positive scores and sorts them high to low. sortedByDescending
        // is stable, so equal scores keep porClave's insertion order, which follows grupos.
        // take(max) then trims the list: a max of 0 gives an empty list, and a negative max makes
        // take throw IllegalArgumentException.
        return porClave.values
            .filter { it.clave != base.clave }
            .map { item -> item to item.tags.count { it in tagsBase } }
            .filter { (_, score) -> score > 0 }
            .sortedByDescending { (_, score) -> score }
            .take(max)
            .map { (item, _) -> item }
    }
}
