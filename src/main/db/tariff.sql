CREATE TABLE UICCodes (UICCode TEXT, UIC_Kurz TEXT, UIC_Name TEXT, country TEXT, url TEXT);
INSERT INTO UICCodes VALUES ('1080', 'DB', 'Deutsche Bahn', 'DE', 'www.bahn.de');
CREATE TABLE Produkte (prodID INTEGER, id_orga INTEGER, bezKurz TEXT);
INSERT INTO Produkte VALUES (3, 9, 'Tageskarte');
CREATE TABLE Organisationen (orgID INTEGER, VU_Kurz TEXT, Verkehrsunternehmen TEXT, testOrgID INTEGER);
INSERT INTO Organisationen VALUES (5, 'HVV', 'Hamburger Verkehrsverbund', 0);
INSERT INTO Organisationen VALUES (9, 'VRR', 'Verkehrsverbund Rhein-Ruhr', 0);
