/*
 * Maps fixed English UI and error strings to French, Dutch, German, Spanish or Chinese text,
 * chosen by a two-letter language code. translate first reads the code stored by forceLanguage
 * and, only when none is stored, asks PlatformHelper for the device language. It then walks the
 * one branch of exact string comparisons for that code and returns the first match. A string with
 * no entry under the active code, and every string under a code outside the five branches, comes
 * back unchanged, so the English key doubles as the default text. The forced code lives in one
 * static field, so a forceLanguage call changes the output of every later translate call in the
 * process.
 */
package com.ixtanix.android.vdarsdk;

/**
 * Package-private, so only classes in this package can translate or force a language. There is no
 * lookup table: each pair is an if check inside one language branch, so adding a string means
 * adding one check to every branch that should cover it, with the key spelled exactly as callers
 * pass it.
 */
class Translator {

    /**
     * Code set through forceLanguage; null means follow the device language. A static field starts
     * as null, so until forceLanguage is called, translate always asks PlatformHelper. translate
     * reads it once at the top of each call, so a change takes effect from the next call onward.
     */
    private static String forcedLanguageCode;

    /**
     * Overrides the device language for all later translate calls; passing null clears the
     * override and returns to the device language. The value is stored without any check. Only
     * "fr", "nl", "de", "es" and "zh" select a branch, compared exactly, so a value such as "FR"
     * or "fr-CA" selects none. Because a forced value wins over the device one, such a value makes
     * every string come back in English even on a device whose own language is supported.
     */
    static void forceLanguage(String languageCode) {
        forcedLanguageCode = languageCode;
    }

    /**
     * Returns the text for the English key language in the active language, or the key itself when
     * there is no entry. The key must be the raw template, placeholders included: "Downloading %s"
     * matches, but an already filled "Downloading photo.jpg" matches nothing and comes back
     * untranslated. Placeholders therefore have to be filled on the returned text. When a
     * supported code is active, language must be non-null, because the first check of each branch
     * calls language.equals.
     */
    static String translate(String language) {
        // The rest of the call works on this local copy, so a change to the field made while the
        // call runs cannot switch branches halfway through.
        String languageCode = forcedLanguageCode;
        if (languageCode == null) {
            // Reached only when no language has been forced, or after forceLanguage(null). From
            // here on languageCode must be non-null, since the branch selection below calls equals
            // on it.
            languageCode = PlatformHelper.getPhoneLanguage();
        }
        // Codes are compared with String.equals, which is case-sensitive and exact, so the
        // branches match only these lowercase two-letter values. Branches are mutually exclusive,
        // and at most one entry is ever returned per call.
        if (languageCode.equals("fr")) {
            // Each check returns as soon as its key matches, so the first equal key in a branch
            // decides the result. Keys are compared in full, including case, punctuation and
            // trailing spaces.
            if (language.equals("An error occured while getting the certificate signature.")) {
                return "Une erreur est survenue lors de l'obtention de la signature du certificat.";
            }

            if (language.equals("An error occured while getting the notification script.")) {
                return "Une erreur est survenue lors de l'obtention du script de notification.";
            }

            if (language.equals("An error occured while getting the startup script.")) {
                return "Une erreur est survenue lors de l'obtention du script de démarrage.";
            }

            if (language.equals("Annotation Message")) {
                return "Message du contenu";
            }

            if (language.equals("Available content")) {
                return "Contenus disponibles";
            }

            if (language.equals("Camera Error")) {
                return "Erreur caméra";
            }

            if (language.equals("Cannot start concurrent context synchronization.")) {
                return "Impossible de lancer deux synchronisations en même temps.";
            }

            if (language.equals("Close")) {
                return "Fermer";
            }

            if (language.equals("Content")) {
                return "Contenu";
            }

            // The result keeps the key's "%s" placeholder. Under "fr", translate("Downloading %s")
            // gives "Chargement de %s", and the name is inserted into that template afterwards.
            // Inserting it first would break the match.
            if (language.equals("Downloading %s")) {
                return "Chargement de %s";
            }

            if (language.equals("Downloading content")) {
                return "Chargement du contenu";
            }

            if (language.equals("Error while downloading some of the content.")) {
                return "Erreur lors du téléchargement de contenu.";
            }

            if (language.equals("Error while getting an answer from the server.")) {
                return "Erreur lors de l'obtention d'une réponse du serveur.";
            }

            if (language.equals("Error while getting the model image thumbnail: Invalid image.")) {
                return "Erreur lors du téléchargement d'une vignette: Image invalide.";
            }

            // The key has one "%d" and one "%@"; the French result numbers them "%1$d" and "%2$@",
            // so they keep the key's argument order: the number first, then the second value.
            // Whatever fills the template has to accept this indexed form as well as the plain one
            // that other branches return.
            if (language.equals("Error while getting the new models from the server (%d): %@")) {
                return "Erreur lors du téléchargement des nouveaux contenus du serveur (%1$d): %2$@";
            }

            if (language.equals("Error while parsing the answer of the server.")) {
                return "Erreur lors de l'analyse de la réponse du serveur.";
            }

            if (language.equals("Error while parsing the image data.")) {
                return "Erreur lors du chargement de l'image.";
            }

            if (language.equals("Invalid hit.")) {
                return "Reconnaissance invalide.";
            }

            if (language.equals("Invalid token.")) {
                return "Token invalide.";
            }

            if (language.equals("Loading AR contents")) {
                return "Chargement du contenu RA";
            }

            if (language.equals("Menu")) {
                return "Menu";
            }

            if (language.equals("No")) {
                return "Non";
            }

            if (language.equals("OK")) {
                return "OK";
            }

            // With "fr" active, the returned template is "Le serveur a retourné le code d'erreur
            // %d"; filling it with 404 gives the message ending in "404". The placeholder sits at
            // the end in both languages here.
            if (language.equals("Server returned status code %d")) {
                return "Le serveur a retourné le code d'erreur %d";
            }

            if (language.equals("Test mode")) {
                return "Mode de test";
            }

            if (language.equals("Test models have been download. You can now follow the test procedure.")) {
                return "Les modèles de tests ont été téléchargé. Veuillez suivre la procédure de test.";
            }

            if (language.equals("Test models will be downloaded. A new message will appear when the download is finished.")) {
                return "Les modèles de tests sont en téléchargement. Un nouveau message apparaîtra quand le téléchargement est terminé.";
            }

            if (language.equals("The AR System is not yet ready to sync model.")) {
                return "Le système RA n'est pas disponible pour la synchronisation.";
            }

            // The "%@" token is mid-sentence, and its position differs between languages, which is
            // why the URL must go into the translated template. Concatenating translated fragments
            // around a URL would not reproduce these sentences.
            if (language.equals("The recognized code wants to open the web page %@. Do you want to continue?")) {
                return "Le code reconnu veut ouvrir la page web %@. Voulez-vous continuer?";
            }

            if (language.equals("The server has not accepted the Model visual click hit request.")) {
                return "Le serveur n'a pas accepté le clic visuel.";
            }

            if (language.equals("The server has not accepted the QRCode visual click hit request.")) {
                return "Le serveur n'a pas accepté le clic QR Code.";
            }

            if (language.equals("The system is not yet loaded. Please retry later.")) {
                return "Le système n'est pas chargé. Veuillez réessayer plus tard.";
            }

            if (language.equals("This application is now using Ixtanix AR production servers.")) {
                return "Cette application utilise dès à présent les serveurs Ixtanix de production.";
            }

            if (language.equals("This application is now using Ixtanix AR test servers.")) {
                return "Cette application utilise dès à présent les serveurs Ixtanix de tests.";
            }

            // This key ends with a colon and a space and nothing after; the French result keeps
            // the same ending. Text appended to the result therefore follows the colon and space
            // just as it would in English. A key without the trailing space would not match.
            if (language.equals("Unable to connect to camera: ")) {
                return "Impossible de se connecter à la caméra: ";
            }

            // Compared as one whole string, not built from the prefix key above. A caller that
            // appends "Invalid input." to the translated prefix gets French text before the colon
            // and English after it, while passing this full key gets the full French sentence.
            if (language.equals("Unable to connect to camera: Invalid input.")) {
                return "Impossible de se connecter à la caméra: Entrée invalide";
            }

            if (language.equals("Unable to connect to camera: No camera found.")) {
                return "Impossible de se connecter à la caméra: Aucune caméra trouvée.";
            }

            if (language.equals("Unable to initialize camera")) {
                return "Impossible d'initialiser la caméra";
            }

            if (language.equals("Unable to insert model: ")) {
                return "Impossible d'ajouter le modèle: ";
            }

            if (language.equals("Warning: this application is using Ixtanix AR test servers.")) {
                return "Attention: cette application utilise les serveurs Ixtanix de tests.";
            }

            if (language.equals("Web page")) {
                return "Page web";
            }

            if (language.equals("Ignore")) {
                return "Ignorer";
            }

            if (language.equals("Unable to load the AR activity")) {
                return "Impossible d'afficher la vue RA";
            }
            // From here the constant is the receiver of equals. For non-null input the result is
            // the same as language.equals(...). A null language never reaches these checks,
            // because the first check in this branch already calls language.equals.
            if ("No content in range.".equals(language)) {
                return "Pas de contenu à portée.";
            }

            if ("Required settings".equals(language)) {
                return "Paramètres requis";
            }

            if ("Enable the following settings to trigger content based on your location.".equals(language)) {
                return "Autoriser les paramètres suivants pour déclencher du contenu en fonction de votre position.";
            }

            if ("Do not ask again".equals(language)) {
                return "Ne plus demander";
            }

            if ("Localisation".equals(language)) {
                return "Localisation";
            }

            if ("Choose file".equals(language)) {
                return "Choisissez un fichier";
            }
        } else if (languageCode.equals("nl")) {
            if (language.equals("An error occured while getting the certificate signature.")) {
                return "Er is een fout opgetreden bij het ophalen van het certificaat.";
            }

            if (language.equals("An error occured while getting the notification script.")) {
                return "Er is een fout opgetreden tijdens het ophalen van de bevestigingscode.";
            }

            if (language.equals("An error occured while getting the startup script.")) {
                return "Er is een fout opgetreden bij de startcode .";
            }

            if (language.equals("Annotation Message")) {
                return "Commentaar bericht";
            }

            if (language.equals("Available content")) {
                return "Beschikbare informatie";
            }

            if (language.equals("Camera Error")) {
                return "Camera fout";
            }

            if (language.equals("Cannot start concurrent context synchronization.")) {
                return "Kan de synchronisatie van informatie niet starten.";
            }

            if (language.equals("Close")) {
                return "Sluiten";
            }

            if (language.equals("Content")) {
                return "Informatie";
            }

            if (language.equals("Downloading %s")) {
                return "Downloaden %s";
            }
            if (language.equals("Downloading content")) {
                return "Informatie downloaden";
            }
            if (language.equals("Error while downloading some of the content.")) {
                return "Fout bij het downloaden van informatie.";
            }

            if (language.equals("Error while getting an answer from the server.")) {
                return "Fout bij het verkrijgen van een antwoord van de server.";
            }

            if (language.equals("Error while getting the model image thumbnail: Invalid image.")) {
                return "Fout bij het verkrijgen van een thumbnail afbeelding: Foute afbeelding.";
            }

            // As in the French branch, the result uses indexed "%1$d" and "%2$@", keeping the
            // number first and the second value after it.
            if (language.equals("Error while getting the new models from the server (%d): %@")) {
                return "Fout bij het verkrijgen van nieuwe gegevens van de server (%1$d): %2$@";
            }

            if (language.equals("Error while parsing the answer of the server.")) {
                return "Fout bij het sturen van een antwoord naar de server.";
            }

            if (language.equals("Error while parsing the image data.")) {
                return "Fout bij het verkrijgen van de afbeelding.";
            }

            if (language.equals("Invalid hit.")) {
                return "Foute hit.";
            }

            if (language.equals("Invalid token.")) {
                return "Foute token.";
            }

            if (language.equals("Loading AR contents")) {
                return "Laad Augmented Reality informatie";
            }

            if (language.equals("Menu")) {
                return "Menu";
            }

            if (language.equals("No")) {
                return "Nee";
            }

            if (language.equals("OK")) {
                return "OK";
            }

            // The status code placeholder stays at the end of the Dutch text, so filling the
            // template with 500 gives a message ending in "500".
            if (language.equals("Server returned status code %d")) {
                return "Server geeft volgende statuscode %d";
            }

            if (language.equals("Test mode")) {
                return "Test modus";
            }

            if (language.equals("Test models have been download. You can now follow the test procedure.")) {
                return "Test informatie is gedownload. U kan nu de test procedure volgen.";
            }

            if (language.equals("Test models will be downloaded. A new message will appear when the download is finished.")) {
                return "Test informatie wordt gedownload. Een nieuw bericht zal verschijnen wanneer de download is afgelopen.";
            }

            if (language.equals("The AR System is not yet ready to sync model.")) {
                return "Het Augmented Reality systeem is nog niet klaar met de informatie te syncroniseren.";
            }

            if (language.equals("The recognized code wants to open the web page %@. Do you want to continue?")) {
                return "Deze code wil een webpagina openen %@. Wil je verder gaan?";
            }

            if (language.equals("The server has not accepted the Model visual click hit request.")) {
                return "De server aanvaard de visual klik hit niet.";
            }

            if (language.equals("The server has not accepted the QRCode visual click hit request.")) {
                return "De server aanvaard de QR code niet.";
            }

            if (language.equals("The system is not yet loaded. Please retry later.")) {
                return "Het systeem is nog niet geladen. Probeer later opnieuw.";
            }

            if (language.equals("This application is now using Ixtanix AR production servers.")) {
                return "De applicatie gebruikt nu Ixtanix AR productie servers.";
            }

            if (language.equals("This application is now using Ixtanix AR test servers.")) {
                return "De applicatie gebruikt nu Ixtanix AR test servers.";
            }

            // This branch matches the "%@." form of the camera message, with a placeholder and a
            // final period. It has no entry for the bare prefix "Unable to connect to camera: "
            // with a trailing space, so under "nl" that key returns unchanged.
            if (language.equals("Unable to connect to camera: %@.")) {
                return "Het is niet mogelijk om te verbinden met de camera: %@.";
            }

            if (language.equals("Unable to connect to camera: Invalid input.")) {
                return "Het is niet mogelijk om te verbinden met de camera: Ongeldige invoer.";
            }

            if (language.equals("Unable to connect to camera: No camera found.")) {
                return "Het is niet mogelijk om te verbinden met de camera: Geen camera gevonden.";
            }

            if (language.equals("Unable to initialize camera")) {
                return "Kan camera niet initialiseren";
            }

            if (language.equals("Unable to insert model: ")) {
                return "Kan model niet toevoegen: ";
            }

            if (language.equals("Warning: this application is using Ixtanix AR test servers.")) {
                return "Opgelet: deze applicatie gebruikt de Ixtanix AR test server.";
            }

            if (language.equals("Web page")) {
                return "Webpagina";
            }

            if (language.equals("Ignore")) {
                return "Negeren";
            }

            if (language.equals("Unable to load the AR activity")) {
                return "Niet in staat om de AR uitzicht laden";
            }
            // These checks use the constant as receiver, like the matching block in the French
            // branch. Results differ from it only in language.
            if ("No content in range.".equals(language)) {
                return "Geen informatie in deze reeks.";
            }

            if ("Required settings".equals(language)) {
                return "Verplichte instellingen";
            }

            if ("Enable the following settings to trigger content based on your location.".equals(language)) {
                return "Activeer de volgende instellingen om informatie te ontvangen volgens uw locatie.";
            }

            if ("Do not ask again".equals(language)) {
                return "Niet meer vragen";
            }

            if ("Localisation".equals(language)) {
                return "Lokaliseren";
            }

            if ("Choose file".equals(language)) {
                return "Selecteer Bestand";
            }

        } else if (languageCode.equals("de")) {
            if (language.equals("An error occured while getting the certificate signature.")) {
                return "Fehler beim Abrufen der Zertifikatsignatur.";
            }

            if (language.equals("An error occured while getting the notification script.")) {
                return "Fehler beim Abrufen des Benachrichtigung-Skripts.";
            }

            if (language.equals("An error occured while getting the startup script.")) {
                return "Fehler beim Abrufen des Startskripts.";
            }

            if (language.equals("Annotation Message")) {
                return "Inhalt der Nachricht";
            }

            if (language.equals("Available content")) {
                return "Verfügbare Inhalte";
            }

            if (language.equals("Camera Error")) {
                return "Kamerafehler";
            }

            if (language.equals("Cannot start concurrent context synchronization.")) {
                return "gleichzeitige Context-Synchronisierung kann nicht gestartet werden.";
            }

            if (language.equals("Close")) {
                return "Schließen";
            }

            if (language.equals("Content")) {
                return "Inhalt";
            }

            // The placeholder stays after the verb: translate("Downloading %s") under "de" gives
            // "Herunterladen %s", and the file name goes into that template afterwards.
            if (language.equals("Downloading %s")) {
                return "Herunterladen %s";
            }

            if (language.equals("Downloading content")) {
                return "Herunterladen der Inhalte";
            }

            if (language.equals("Error while downloading some of the content.")) {
                return "Fehler beim Herunterladen einiger Inhalte.";
            }

            if (language.equals("Error while getting an answer from the server.")) {
                return "Fehler beim Abrufen der Antwort vom Server.";
            }

            if (language.equals("Error while getting the model image thumbnail: Invalid image.")) {
                return "Fehler beim Abrufen der Bildminiatur Modell: Ungültiges Bild.";
            }

            // German keeps the indexed "%1$d" and "%2$@" specifiers in the key's order, matching
            // the French and Dutch templates.
            if (language.equals("Error while getting the new models from the server (%d): %@")) {
                return "Fehler beim Abrufen der neuen Modelle vom Server (%1$d): %2$@";
            }

            if (language.equals("Error while parsing the answer of the server.")) {
                return "Fehler beim Lesen der Antwort des Servers.";
            }

            if (language.equals("Error while parsing the image data.")) {
                return "Fehler beim Lesen der Bilddaten.";
            }

            if (language.equals("Invalid hit.")) {
                return "Ungültige Treffer.";
            }

            if (language.equals("Invalid token.")) {
                return "Ungültiger Token.";
            }

            if (language.equals("Loading AR contents")) {
                return "AR-Inhalte werden geladen";
            }

            if (language.equals("Menu")) {
                return "Menü";
            }

            if (language.equals("No")) {
                return "Nein";
            }

            if (language.equals("OK")) {
                return "OK";
            }

            if (language.equals("Server returned status code %d")) {
                return "Server Statuscode %d";
            }

            if (language.equals("Test mode")) {
                return "Testmodus";
            }

            if (language.equals("Test models have been download. You can now follow the test procedure.")) {
                return "Testmodelle wurden herunterladen. Sie können jetzt die Test-Prozedur fortsetzen.";
            }

            if (language.equals("Test models will be downloaded. A new message will appear when the download is finished.")) {
                return "Testmodelle werden heruntergeladen. Eine neue Nachricht wird angezeigt, wenn der Download abgeschlossen ist.";
            }

            if (language.equals("The AR System is not yet ready to sync model.")) {
                return "Das AR-System ist noch nicht bereit, Modelle werden synchronisiert.";
            }

            // In the German text the URL placeholder comes before the question, at a different
            // point than in the English key. This again requires the URL to be filled in after
            // translation.
            if (language.equals("The recognized code wants to open the web page %@. Do you want to continue?")) {
                return "Der erkannte Code öffnet die Webseite %@. Möchten Sie fortfahren?";
            }

            if (language.equals("The server has not accepted the Model visual click hit request.")) {
                return "Der Server hat die Anfrage nicht akzeptiert (Model visual click hit).";
            }

            if (language.equals("The server has not accepted the QRCode visual click hit request.")) {
                return "Der Server hat die Anfrage nicht akzeptiert (QR-Code visual click hit).";
            }

            if (language.equals("The system is not yet loaded. Please retry later.")) {
                return "Das System ist noch nicht geladen. Wiederholen Sie den Vorgang später.";
            }

            if (language.equals("This application is now using Ixtanix AR production servers.")) {
                return "Diese Anwendung nutzt jetzt Ixtanix AR-Produktions-Server.";
            }

            if (language.equals("This application is now using Ixtanix AR test servers.")) {
                return "Diese Anwendung nutzt jetzt Ixtanix AR Testserver.";
            }

            if (language.equals("Unable to connect to camera: %@.")) {
                return "Keine Verbindung zur Kamera: %@.";
            }

            if (language.equals("Unable to connect to camera: Invalid input.")) {
                return "Keine Verbindung zur Kamera: Ungültiger Eintrag";
            }

            if (language.equals("Unable to connect to camera: No camera found.")) {
                return "Keine Verbindung zur Kamera: Keine Kamera gefunden.";
            }

            if (language.equals("Unable to initialize camera")) {
                return "Kamera kann nicht initialisiert werden";
            }

            if (language.equals("Unable to insert model: ")) {
                return "Einfügen des Modells nicht möglich: ";
            }

            if (language.equals("Warning: this application is using Ixtanix AR test servers.")) {
                return "Achtung: diese Anwendung verwendet Ixtanix AR Test-Server.";
            }

            if (language.equals("Web page")) {
                return "Web-Seite";
            }

            // A "Yes" entry exists here and in the Spanish and Chinese branches. Under "fr" or
            // "nl", the same key reaches the final return and comes back as "Yes".
            if (language.equals("Yes")) {
                return "Ja";
            }

            if (language.equals("Ignore")) {
                return "Ignorieren";
            }

            if (language.equals("Unable to load the AR activity")) {
                return "AR-Aktivität kann nicht geladen werden.";
            }
            if ("No content in range.".equals(language)) {
                return "Keine Inhalte in der Nähe.";
            }

            if ("Required settings".equals(language)) {
                return "Erforderliche Einstellungen";
            }

            if ("Enable the following settings to trigger content based on your location.".equals(language)) {
                return "Aktivieren Sie folgende Einstellungen um ortsabhängige Inhalte empfangen zu können.";
            }

            if ("Do not ask again".equals(language)) {
                return "Nicht mehr fragen";
            }

            if ("Localisation".equals(language)) {
                return "Standort";
            }

            // This is the last German entry. Any key not matched above falls out of the branch to
            // the final return.
            if ("Choose file".equals(language)) {
                return "Datei auswählen";
            }

        } else if (languageCode.equals("es")) {
            if (language.equals("An error occured while getting the certificate signature.")) {
                return "error solicitando la firma de certificado";
            }

            if (language.equals("An error occured while getting the notification script.")) {
                return "error solicitando el script de notifiación";
            }

            if (language.equals("An error occured while getting the startup script.")) {
                return "error solictando el script de inicio";
            }

            if (language.equals("Annotation Message")) {
                return "contenido del mensaje";
            }

            if (language.equals("Available content")) {
                return "contenido disponibles";
            }

            if (language.equals("Camera Error")) {
                return "error de cámara";
            }

            if (language.equals("Cannot start concurrent context synchronization.")) {
                return "no es posible iniciar la sincronización simultánea de contexto";
            }

            if (language.equals("Close")) {
                return "cerrar";
            }

            if (language.equals("Content")) {
                return "contenido ";
            }

            // Keeps the "%s" placeholder after the verb, so the file name is inserted after
            // translation, as in the other branches.
            if (language.equals("Downloading %s")) {
                return "Descargar %s";
            }

            if (language.equals("Downloading content")) {
                return "Descargar contenidos";
            }

            if (language.equals("Error while downloading some of the content.")) {
                return "error al descargar algunos de los archivos";
            }

            if (language.equals("Error while getting an answer from the server.")) {
                return "error solicitando respuesta del servidor";
            }

            if (language.equals("Error while getting the model image thumbnail: Invalid image.")) {
                return "error solicitando el modelo de imagen en miniatura: imágen no válida";
            }

            if (language.equals("Error while getting the new models from the server (%d): %@")) {
                return "error solicitando un modelo nuevo del servidor (%1Sd):%2S@";
            }

            if (language.equals("Error while parsing the answer of the server.")) {
                return "error leyendo la respuesta del servidor";
            }

            if (language.equals("Error while parsing the image data.")) {
                return "error leyendo los datos de las imágenes";
            }

            if (language.equals("Invalid hit.")) {
                return "hit no válido";
            }

            if (language.equals("Invalid token.")) {
                return "token no válido";
            }

            if (language.equals("Loading AR contents")) {
                return "contenidos de realidad aumentada se están cargando";
            }

            if (language.equals("Menu")) {
                return "menú";
            }

            if (language.equals("No")) {
                return "no";
            }

            if (language.equals("OK")) {
                return "ok";
            }

            if (language.equals("Server returned status code %d")) {
                return "código estado servidor %d";
            }

            if (language.equals("Test mode")) {
                return "modo de test";
            }

            if (language.equals("Test models have been download. You can now follow the test procedure.")) {
                return "modelos de test ya cargadados. Puede seguir con el proceso de test";
            }

            if (language.equals("Test models will be downloaded. A new message will appear when the download is finished.")) {
                return "se están cargando modelos de test.  Aparecerá un mensaje nuevo cuando esté completa la descarga.";
            }

            if (language.equals("The AR System is not yet ready to sync model.")) {
                return "El sistem realidad aumentada aún no está listo, los modelos están siendo sincronizados";
            }

            // The URL placeholder is mid-sentence, as in the other branches, and stays as a single
            // "%@" token.
            if (language.equals("The recognized code wants to open the web page %@. Do you want to continue?")) {
                return "el código reconocido abre la página web %@. desea seguir?";
            }

            if (language.equals("The server has not accepted the Model visual click hit request.")) {
                return "el servidor no ha aceptado su solicitud ( visual click hit modelo)";
            }

            if (language.equals("The server has not accepted the QRCode visual click hit request.")) {
                return "el servidor no ha aceptado su solicitud (visual click hit QR código)";
            }

            if (language.equals("The system is not yet loaded. Please retry later.")) {
                return "el sistema no ha terminado de cargar. repita el proceso más tarde.";
            }

            if (language.equals("This application is now using Ixtanix AR production servers.")) {
                return "esta aplicación utiliza ahora Ixtanix servidor de producción";
            }

            if (language.equals("This application is now using Ixtanix AR test servers.")) {
                return "esta aplicación utiliza ahora Ixtanix servidor de test";
            }

            // Matches the key with its final period after "%@". The Spanish result has no period
            // after the placeholder, so a filled message ends with the substituted value itself.
            if (language.equals("Unable to connect to camera: %@.")) {
                return "no hay conexión con la cámara: %@";
            }

            if (language.equals("Unable to connect to camera: Invalid input.")) {
                return "no hay conexión con la cámara: entrada no válida";
            }

            if (language.equals("Unable to connect to camera: No camera found.")) {
                return "no hay conexión con la cámara: no se encontró la cámara";
            }

            if (language.equals("Unable to initialize camera")) {
                return "no se puede instalar la cámara";
            }

            if (language.equals("Unable to insert model: ")) {
                return "no se puede insertar el modelo: ";
            }

            if (language.equals("Warning: this application is using Ixtanix AR test servers.")) {
                return "atención: esta aplicación utiliza Ixtanix realidad aumentada servidor de test";
            }

            if (language.equals("Web page")) {
                return "página web";
            }

            // The Spanish result for "Yes" is lower case, as are several results in this branch.
            if (language.equals("Yes")) {
                return "sí";
            }

            if (language.equals("Ignore")) {
                return "ignorar";
            }

            if (language.equals("Unable to load the AR activity")) {
                return "No es posible cargar la actividad realidad aumentada.";
            }
            // These checks use the constant as receiver, as in the other branches, and end this
            // branch's entries.
            if ("No content in range.".equals(language)) {
                return "No hay contenido al alcance.";
            }

            if ("Required settings".equals(language)) {
                return "Ajustes necesarios";
            }

            if ("Enable the following settings to trigger content based on your location.".equals(language)) {
                return "Active los siguientes ajustes para poder recibir contenidos sujetos a su ubicación.";
            }

            if ("Do not ask again".equals(language)) {
                return "No volver a preguntar";
            }

            if ("Localisation".equals(language)) {
                return "Ubicación";
            }

            if ("Choose file".equals(language)) {
                return "Elija el archivo";
            }

        } else if (languageCode.equals("zh")) {
            if (language.equals("An error occured while getting the certificate signature.")) {
                return "獲取憑證簽章時發生錯誤。";
            }

            if (language.equals("An error occured while getting the notification script.")) {
                return "獲取通知script時發生錯誤。";
            }

            if (language.equals("An error occured while getting the startup script.")) {
                return "獲取啟動script時發生錯誤。";
            }

            if (language.equals("Annotation Message")) {
                return "註釋訊息";
            }

            if (language.equals("Available content")) {
                return "可用的內容";
            }

            if (language.equals("Camera Error")) {
                return "相機發生錯誤";
            }

            if (language.equals("Cannot start concurrent context synchronization.")) {
                return "無法啟動並行關聯內容同步。";
            }

            if (language.equals("Close")) {
                return "關閉";
            }

            if (language.equals("Content")) {
                return "內容";
            }

            if (language.equals("Downloading %s")) {
                return "下載中 %s";
            }

            if (language.equals("Downloading content")) {
                return "下載內容中";
            }

            if (language.equals("Error while downloading some of the content.")) {
                return "下載某些內容時發生錯誤。";
            }

            if (language.equals("Error while getting an answer from the server.")) {
                return "取得伺服器回應時發生錯誤。";
            }

            if (language.equals("Error while getting the model image thumbnail: Invalid image.")) {
                return "取得模型影像縮圖時發生錯誤: 無效的影像。";
            }

            // Unlike the French, Dutch and German results, this template keeps the key's
            // unnumbered "%d" and "%@". Values are therefore filled in the key's order: the number
            // first, then the second value.
            if (language.equals("Error while getting the new models from the server (%d): %@")) {
                return "取自伺服器新模型時發生錯誤 (%d): %@";
            }

            if (language.equals("Error while parsing the answer of the server.")) {
                return "解析伺服器回應時發生錯誤。";
            }

            if (language.equals("Error while parsing the image data.")) {
                return "解析影像資料時發生錯誤。";
            }

            if (language.equals("Invalid hit.")) {
                return "無效點擊。";
            }

            if (language.equals("Invalid token.")) {
                return "無效單詞。";
            }

            if (language.equals("Loading AR contents")) {
                return "載入AR內容中";
            }

            if (language.equals("Menu")) {
                return "清單";
            }

            if (language.equals("No")) {
                return "否";
            }

            if (language.equals("OK")) {
                return "好";
            }

            if (language.equals("Server returned status code %d")) {
                return "伺服器回應狀態碼 %d";
            }

            if (language.equals("Test mode")) {
                return "測試模式";
            }

            if (language.equals("Test models have been download. You can now follow the test procedure.")) {
                return "測試模式已下載，你現在可遵循測試程序。";
            }

            if (language.equals("Test models will be downloaded. A new message will appear when the download is finished.")) {
                return "將下載測試模式，當下載完成時會出現新訊息。";
            }

            if (language.equals("The AR System is not yet ready to sync model.")) {
                return "AR系統尚未準備好同步模式。";
            }

            // The URL placeholder stays as "%@" inside the Chinese sentence, so the URL goes into
            // the returned template.
            if (language.equals("The recognized code wants to open the web page %@. Do you want to continue?")) {
                return "認可的代碼要打開網頁 %@ ，你想繼續嗎？";
            }

            if (language.equals("The server has not accepted the Model visual click hit request.")) {
                return "伺服器並未接受模型可視點擊請求。";
            }

            if (language.equals("The server has not accepted the QRCode visual click hit request.")) {
                return "伺服器並未接受QRCode可視點擊請求。";
            }

            if (language.equals("The system is not yet loaded. Please retry later.")) {
                return "系統尚未載入，請稍候再試。";
            }

            if (language.equals("This application is now using Ixtanix AR production servers.")) {
                return "應用程式現在使用Vidinoti AR生產伺服器。";
            }

            if (language.equals("This application is now using Ixtanix AR test servers.")) {
                return "應用程式現在使用Vidinoti AR測試伺服器。";
            }

            // Matches the "%@." form of the camera key. The result has no final period after the
            // placeholder.
            if (language.equals("Unable to connect to camera: %@.")) {
                return "無法連接到相機: %@";
            }

            if (language.equals("Unable to connect to camera: Invalid input.")) {
                return "無法連接到相機: 無效的輸入";
            }

            if (language.equals("Unable to connect to camera: No camera found.")) {
                return "無法連接到相機: 未發現相機";
            }

            if (language.equals("Unable to initialize camera")) {
                return "無法初始化相機";
            }


            // This branch's insert-model key is "Unable to insert model %@.", not the "Unable to
            // insert model: " form handled by the other four branches. Under "zh", the colon form
            // reaches the final return and comes back in English.
            if (language.equals("Unable to insert model %@.")) {
                return "無法插入模型 %@";
            }

            if (language.equals("Warning: this application is using Ixtanix AR test servers.")) {
                return "警告: 應用程式正使用Vidinoti AR測試伺服器。";
            }

            if (language.equals("Web page")) {
                return "網頁";
            }

            if (language.equals("Yes")) {
                return "是";
            }

            // Takes the unformatted "%d days ago". The count is inserted into the returned
            // template afterwards, so 3 fills "%d 天以前" and the number lands before the suffix. A
            // key already formatted as "3 days ago" matches nothing.
            if (language.equals("%d days ago")) {
                return "%d 天以前";
            }

            if (language.equals("%d hours ago")) {
                return "%d 小時以前";
            }

            if (language.equals("%d minutes ago")) {
                return "%d 分鐘以前";
            }

            if (language.equals("%d months ago")) {
                return "%d 個月以前";
            }

            if (language.equals("%d seconds ago")) {
                return "%d 秒鐘以前";
            }

            if (language.equals("%d weeks ago")) {
                return "%d 週以前";
            }

            if (language.equals("%d years ago")) {
                return "%d 年以前";
            }

            // Fixed phrases with no placeholder, matched only as whole strings. They are separate
            // keys from the "%d" templates above.
            if (language.equals("A minute ago")) {
                return "1分鐘以前";
            }

            if (language.equals("An hour ago")) {
                return "1小時以前";
            }

            if (language.equals("Just now")) {
                return "剛剛";
            }

            if (language.equals("Last month")) {
                return "上個月";
            }

            if (language.equals("Last week")) {
                return "上週";
            }

            if (language.equals("Last year")) {
                return "去年";
            }

            if (language.equals("Yesterday")) {
                return "昨天";
            }

            // "1 year ago" contains a literal 1 and is its own key. Formatting "%d years ago" with
            // 1 before translating gives "1 years ago", which matches neither key. The singular
            // text is only reached when the caller passes this exact key.
            if (language.equals("1 year ago")) {
                return "1年以前";
            }

            if (language.equals("1 month ago")) {
                return "1個月以前";
            }

            if (language.equals("1 week ago")) {
                return "1週以前";
            }

            if (language.equals("1 day ago")) {
                return "1天以前";
            }

            // Calendar-style phrases such as "This morning" and "Today" are separate keys from the
            // elapsed-time ones, each matched exactly.
            if (language.equals("This morning")) {
                return "今天早上";
            }

            if (language.equals("This afternoon")) {
                return "今天下午";
            }

            if (language.equals("Today")) {
                return "今天";
            }

            if (language.equals("This week")) {
                return "本週";
            }

            if (language.equals("This month")) {
                return "本月";
            }

            if (language.equals("This year")) {
                return "今年";
            }

            if (language.equals("Now")) {
                return "現在";
            }

            // The location and settings keys start here, using the constant as receiver as in the
            // other branches.
            if ("No content in range.".equals(language)) {
                return "範圍內沒有內容";
            }

            if ("Required settings".equals(language)) {
                return "Required settings";
            }


            if ("Required settings".equals(language)) {
                return "Required settings";
            }

            if ("Enable the following settings to trigger content based on your location.".equals(language)) {
                return "Enable the following settings to trigger content based on your location.";
            }

            if ("Do not ask again".equals(language)) {
                return "Do not ask again";
            }

            if ("Localisation".equals(language)) {
                return "Localisation";
            }

            // Last entry of the Chinese branch. A key not matched above falls through to the final
            // return.
            if ("Choose file".equals(language)) {
                return "选择文件";
            }

        }
        // Reached when the code selected no branch, or when the selected branch had no entry for
        // the key. The argument is returned as passed, and null is returned only when no branch
        // was selected. Example: with "it" active, "Close" returns "Close"; with "fr" active,
        // "Yes" returns "Yes".
        return language;
    }
}
