// Stand-in for a CouchDB server: PouchDB in memory, served over CouchDB's HTTP API by
// express-pouchdb, on 127.0.0.1 at the port given as the first argument (default 5984).
// express-pouchdb writes config.json and log.txt into the working folder: start it from a
// scratch folder.
const express = require('express');
const PouchDB = require('pouchdb-core')
    .plugin(require('pouchdb-adapter-memory'))
    .plugin(require('pouchdb-mapreduce'))
    .plugin(require('pouchdb-replication'))
    .plugin(require('pouchdb-find'));

const port = Number(process.argv[2] || 5984);
const app = express();

// The client sends GET and POST to "/db/"; the database routes answer only "/db".
app.use((req, res, next) => {
    const bareDatabasePath = /^(\/[^/?]+)\/(\?.*)?$/;
    req.url = req.url.replace(bareDatabasePath, '$1$2');
    req.originalUrl = req.originalUrl.replace(bareDatabasePath, '$1$2');
    next();
});
app.use(require('express-pouchdb')(PouchDB.defaults({adapter: 'memory'})));

app.listen(port, '127.0.0.1', () => console.log('CouchDB stand-in listening on 127.0.0.1:' + port));
